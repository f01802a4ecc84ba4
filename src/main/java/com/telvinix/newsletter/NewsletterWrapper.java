package com.telvinix.newsletter;

import com.telvinix.tools.TelvinixWrapper;

/**
 * The sources hold no code for this tool: it keeps TelvinixWrapper's empty defaults.
 */
public class NewsletterWrapper extends TelvinixWrapper {
}
