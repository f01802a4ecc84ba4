/*
 * Declares the ZeeRabbit operations and a placement enum, but every method body is empty, so each
 * call returns without any effect.
 */
package com.telvinix.zeerabbit;

import com.telvinix.tools.TelvinixWrapper;

public class ZeeRabbitWrapper extends TelvinixWrapper {

    public enum Positions {
        Top, Bottom, Level, Flyer
    }

    public void showHomeScreen() {
    }

    public void show(String type, Positions position) {
    }

    public void hide(String type) {
    }

    public void sendPoints(int point, int type) {
    }

    public void startSendPoints(int interval) {
    }

    public void startSendPoints() {
    }

    public void stopSendPoints() {
    }
}
