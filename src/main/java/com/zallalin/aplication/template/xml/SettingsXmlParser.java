/*
 * Reads the settings.xml asset with SAX and copies each element's text into ConfigCache under the
 * element's local name. loadSettings connects this handler to the parser. startElement resets the
 * text buffer, characters appends to it, and endElement stores it. As a result, each element's
 * value is the text collected since the most recent start tag. The "settings" element itself is
 * not stored.
 */
package com.zallalin.aplication.template.xml;

import android.content.Context;

import com.zallalin.aplication.template.storage.ConfigCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class SettingsXmlParser extends DefaultHandler{

    /**
     * Replaced at every start tag, so for a leaf element it holds exactly that element's text.
     */
    StringBuffer textBuffer = null;
    boolean headerRead = false;
    boolean settingsOpen = false;

    Context context;

    public SettingsXmlParser(Context context)
    {
        this.context = context;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        textBuffer = new StringBuffer();

    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if(!localName.equals("settings"))
        {
            // Handles a repeated key. For <level>a</level><level>b</level><level>c</level>, the
            // first tag stores "a" as a string. The second finds no list, seeds one with "a" and
            // adds "b". The third extends it to [a, b, c]. getString keeps returning "a".
            if(ConfigCache.getInstance().getString(localName) != null)
            {
                ArrayList<String> list = ConfigCache.getInstance().getStringList(localName);
                if(list == null)
                {
                    list = new ArrayList<String>();
                    list.add(ConfigCache.getInstance().getString(localName));
                }

                list.add(textBuffer.toString());
                ConfigCache.getInstance().putStringList(localName, list);
            }
            else
                ConfigCache.getInstance().putString(localName, textBuffer.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        textBuffer.append(ch, start, length);
    }

    public void loadSettings() throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance(); // new instance of SAXPArserFactory
        SAXParser saxParser = factory.newSAXParser(); // new instnace of SAXParser
        // Wraps the SAX1 Parser as an XMLReader, so this handler receives SAX2 events with the
        // localName that endElement uses as its key.
        ParserAdapter parserAdapter = new ParserAdapter(saxParser.getParser());
        parserAdapter.setContentHandler(this);
        // try-with-resources closes the asset stream even when parsing throws. The exceptions
        // still reach the caller.
        try (InputStream stream = context.getResources().getAssets().open("settings.xml")) {
            InputSource inputSource = new InputSource(stream);
            inputSource.setEncoding("UTF-8");
            parserAdapter.parse(inputSource);
        }
    }
}
