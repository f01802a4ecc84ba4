/*
 * Reads the settings XML from the assets once, when the process starts, and keeps its root element
 * for the life of the application. When the file parses, it builds TelvinixTools from the tools
 * element and starts it. Activities later read their own sections through getSettingsElement and
 * share the single tools instance.
 */
package com.telvinix.integrationactivity;

import android.app.Application;

import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the settings (assets/telvinix.xml) and loads the tools they name when the application
 * is created.
 */
public class IntegrationApplication extends Application {

    private static final String TAG = "IntegrationApplication";
    private static final String SETTINGS = "telvinix.xml";

    private Element mSettings;
    private TelvinixTools mTelvinixTools;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            InputStream input = getAssets().open(SETTINGS);
            try {
                // Any parse or IO failure falls through to the catch below; the finally block
                // closes the stream either way.
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
                mSettings = document.getDocumentElement();
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't read " + SETTINGS, e);
            // Returning here leaves both the settings and the tools null, so every later
            // getSettingsElement call returns null and no tools are loaded.
            return;
        }
        Element tools = getSettingsElement("tools");
        if (tools != null) {
            mTelvinixTools = new TelvinixTools(this, tools);
            // onCreateApplication runs right after construction, before any activity is created,
            // so the tools start at application level first.
            mTelvinixTools.onCreateApplication();
        }
    }

    /**
     * Returns the settings' first element of that name, or null.
     */
    public Element getSettingsElement(String name) {
        // getElementsByTagName searches all descendants in document order, so the first element
        // with that name at any depth is returned, not only a direct child.
        NodeList nodes = mSettings == null ? null : mSettings.getElementsByTagName(name);
        return nodes == null || nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    public TelvinixTools getTelvinixTools() {
        return mTelvinixTools;
    }
}
