/*
 * Reads the server-list XML into ServerInfo entries, one for each Server element that has text
 * content. The input string is encoded as UTF-8 bytes and streamed through a SAX parser configured
 * to ignore external entities. An anonymous handler adds entries to the list created at the start
 * of parse. Null input, empty input, any parse failure, or a list with no entries at the end all
 * end in an ApiRequestException.
 */
package com.solrefen.api.parse;

import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.prediction.ServerInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the server list XML
 */
public final class ServerListParser {

    private final String encoding = "UTF-8";

    /**
     * Returns the list of ServerInfo entries parsed from the server list XML.
     */
    public final List<ServerInfo> parse(String serverList) throws ApiRequestException {
        // Created first so the handler below can capture it; the handler fills it during
        // parser.parse.
        final List<ServerInfo> serverInfos = new LinkedList<ServerInfo>();

        if (serverList == null) {
            throw new ApiRequestException("server list XML can not be null");
        }

        if (serverList.length() == 0) {
            throw new ApiRequestException("server list XML can not be empty");
        }

        final ByteArrayInputStream is;
        try {
            is = new ByteArrayInputStream(serverList.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            throw new ApiRequestException("UnsupportedEncodingException: " + encoding);
        }
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            // External general and parameter entities are turned off so the document cannot pull
            // in outside content. Parsers that reject these settings keep their own defaults.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // parser does not support these features; keep its defaults
        }
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
            parser.getParser();
            parser.getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new ApiRequestException("ParserConfigurationException: ", e);
        } catch (SAXException e) {
            throw new ApiRequestException("SAXException: ", e);
        }

        DefaultHandler handler = new DefaultHandler() {
            private final List<ServerInfo> servers = serverInfos;
            // Handler state for the Server element currently open; the name and text are reset at
            // each Server start.
            private boolean inServer = false;
            String serverName = null;
            String serverUrl = null;

            @Override
            public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
                // A Server start tag is recognised by either its qualified or its local name. Its
                // Name attribute is read at once, and the text collected for any earlier Server is
                // discarded.
                if (qName.equals("Server") || localName.equals("Server")) {
                    inServer = true;
                    this.serverName = atts.getValue("Name");
                    this.serverUrl = null;
                }
            }

            @Override
            public final void endElement(String namespaceURI, String localName, String qName) {
                // An entry is added only when the element had text. <Server
                // Name="a">host1</Server> gives ServerInfo("a", "host1"), while an empty Server
                // element adds nothing.
                if (qName.equals("Server")) {
                    if (inServer && this.serverUrl != null) {
                        servers.add(new ServerInfo(this.serverName, this.serverUrl));
                    }
                    inServer = false;
                }
            }

            /**
             * This will be called when the value of an element is being parsed.
             */
            @Override
            public final void characters(char[] ch, int start, int length) {
                // Text between a Server start tag and its end tag is collected here; one entry,
                // paired with that element's Name, is added when the element ends.
                if (inServer) {
                    // SAX may deliver one text node in several chunks, so the chunks are appended.
                    // Whitespace and the text of nested elements are kept as well, without
                    // trimming.
                    serverUrl = (serverUrl == null ? "" : serverUrl) + new String(ch, start, length);
                }
            }
        };

        try {
            parser.parse(is, handler);
        } catch (SAXException e) {
            throw new ApiRequestException("SAXException: ", e);
        } catch (IOException e) {
            throw new ApiRequestException("IOException: ", e);
        }

        // A document that parses cleanly but holds no usable Server entry is rejected like bad
        // input.
        if (serverInfos.size() == 0) {
            throw new ApiRequestException("server list cannot be null or empty");
        }

        return serverInfos;
    }

}
