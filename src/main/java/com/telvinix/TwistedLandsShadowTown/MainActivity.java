/*
 * Declares the game's activity with no members, inheriting everything from IntegrationActivity.
 */
package com.telvinix.TwistedLandsShadowTown;

import com.telvinix.integrationactivity.IntegrationActivity;

public class MainActivity extends IntegrationActivity
{

}
