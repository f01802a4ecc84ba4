package com.telvinix.purchase.nokia;

/**
 * The outcome of a billing operation: the service's response code (or one of NokiaIabHelper's
 * own, negative) and a message.
 */
public class IabResult
{
  private final int    mResponse;

  private final String mMessage;

  public IabResult(int response, String message)
  {
    mResponse = response;
    // The code is appended to the message, so toString always shows it, e.g. "IabResult: Success
    // (response: 0)".
    mMessage = message + " (response: " + response + ")";
  }

  public boolean isSuccess()
  {
    return mResponse == NokiaIabHelper.BILLING_RESPONSE_RESULT_OK;
  }

  public boolean isFailure()
  {
    return !isSuccess();
  }

  public String toString()
  {
    return "IabResult: " + mMessage;
  }
}
