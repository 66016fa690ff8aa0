package es.cynotix.twolineswe.android.utils;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sax parser handler to retrieve the phone number from WeChat shared prefs xml
 */
public class WeChatXMLHandler extends DefaultHandler {

    private static final String STRING = "string";
    private static final String NAME = "name";

    private boolean inNumber = false;
    private String phoneNumber = "";
    private String weChatPreferencesPhoneNumberAttribute = "";

    public WeChatXMLHandler(String weChatPreferencesPhoneNumberAttribute) {
        this.weChatPreferencesPhoneNumberAttribute = weChatPreferencesPhoneNumberAttribute;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        // A missing name attribute gives null, which matches only if the handler was built with a
        // null attribute name.
        if (TextUtils.equals(localName, STRING) &&
                TextUtils.equals(attributes.getValue(NAME), weChatPreferencesPhoneNumberAttribute)
                ) {
            inNumber = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String newPhone = new String(ch, start, length);

        // Only the first text chunk after a matching start tag is kept, since the flag is cleared
        // here and later text leaves the number alone.
        if (inNumber) {
            phoneNumber = newPhone.trim();
            inNumber = false;
        }
    }

    /**
     * Stays empty when no matching string element was parsed.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
