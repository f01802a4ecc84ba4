/*
 * Reads cross-promotion settings from the attributes of an XML node and opens a promotion link for
 * them. init copies the type, target, referer and pid attributes into fields, keeping the "gplay"
 * default type and falling back to the app's package name as referer. promote uses those fields,
 * so init must run first: it builds an AppsFlyer click URL or opens the store page for the target.
 */
package com.telvinix.promo;

import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CrossPromoWrapper extends TelvinixWrapper {

  public static final String CROSSPROMO = "newsletter";
  private static final String TAG = "TelvinixCrossPromoWrapper";
  private static final String CROSSPROMO_TYPE_APPSFLYER = "appsflyer";
  private static final String CROSSPROMO_TYPE_DEFAULT_GPLAY = "gplay";
  private static final String CROSSPROMO_TYPE = "type";
  private static final String CROSSPROMO_PID = "pid";
  public static final String CROSSPROMO_TARGET = "target";
  public static final String CROSSPROMO_REFERER = "referer";

  /**
   * Used unless the node has a "type" attribute, so a missing type opens the store page.
   */
  private String mType = CROSSPROMO_TYPE_DEFAULT_GPLAY;
  private String mTarget = "";
  private String mReferer = "";
  private String mPID = "";

  @Override
  public void init(Node parameters) throws TelvinixException {
    NamedNodeMap attributes = parameters.getAttributes();
    Node typeAttr = attributes.getNamedItem(CROSSPROMO_TYPE);
    if (typeAttr != null) {
      mType = typeAttr.getNodeValue();
    }
    Node targetAttr = attributes.getNamedItem(CROSSPROMO_TARGET);
    if (targetAttr != null) {
      mTarget = targetAttr.getNodeValue();
    }

    Node refererAttr = attributes.getNamedItem(CROSSPROMO_REFERER);
    if (refererAttr != null) {
      mReferer = refererAttr.getNodeValue();
    } else {
      // Without a referer attribute the host app's own package name is sent as the campaign value.
      mReferer = getContext().getPackageName();
    }

    Node pidAttr = attributes.getNamedItem(CROSSPROMO_PID);
    if (pidAttr != null) {
      mPID = pidAttr.getNodeValue();
    }
  }

  public void promote() {
    // An empty target stops here with an error log and opens nothing.
    if (mTarget.isEmpty()) {
      Log.e(TAG, "Can't promote product, target is empty");
    } else {
      if (mType.equals(CROSSPROMO_TYPE_APPSFLYER)) {
        if (mPID.isEmpty()) {
          Log.e(TAG, "Can't promote product via appsflyer, PID is empty");
        } else {
          String url = String.format("http://app.appsflyer.com/%s?pid=%s&c=%s", mTarget, mPID, mReferer);
          getTelvinixTools().openURL(url);
        }
      } else if (mType.equals(CROSSPROMO_TYPE_DEFAULT_GPLAY)) {
        getTelvinixTools().openMarketPage(mTarget);
      }
    }
  }
}
