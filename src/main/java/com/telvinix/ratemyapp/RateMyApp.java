package com.telvinix.ratemyapp;

import com.telvinix.tools.TelvinixWrapper;

/**
 * The sources hold no code for this tool: it keeps TelvinixWrapper's empty defaults.
 */
public class RateMyApp extends TelvinixWrapper {
}
