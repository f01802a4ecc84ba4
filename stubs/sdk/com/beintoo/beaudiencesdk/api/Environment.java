// Stand-in for the BeAudience SDK (Beintoo), written from the project's calls.
package com.beintoo.beaudiencesdk.api;

/**
 * The BeAudience servers the SDK reports to.
 */
public enum Environment {
    PRODUCTION
}
