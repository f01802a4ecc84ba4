package com.telvinix.facebook;

import com.telvinix.tools.TelvinixWrapper;

/**
 * The sources hold no code for this tool: it keeps TelvinixWrapper's empty defaults.
 */
public class FacebookWrapper extends TelvinixWrapper {
}
