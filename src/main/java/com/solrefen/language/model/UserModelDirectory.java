/*
 * Keeps, for each language channel, a flip number of 1 or 2 that says which of two stored slots
 * holds the current user model. The whole map is persisted as XML text in the
 * CURRENT_USER_MODEL_ID_MAP config value. The constructor parses that text into the map, and
 * addChannel, putChannel, removeChannel and flipChannel each change one entry and then rewrite the
 * whole XML. When the static flippingEnabled flag is false, every flip lookup returns 1 and
 * flipChannel stores 1, so only one slot is used. Public instance methods synchronize on the
 * single instance created by init, and clearInstance drops that instance.
 */
package com.solrefen.language.model;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.ConfigKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the directory of saved user language models
 * 
 */
public final class UserModelDirectory {

  private static UserModelDirectory instance;
  /**
   * Read on every lookup rather than stored per entry, so changing it affects existing channels at
   * their next lookup and save.
   */
  public static boolean flippingEnabled = false;

  private ClientConfig settings;
  ClientLogger logger;
  // channel to flip number
  private Map directory;

  private UserModelDirectory(ClientConfig settings, ClientLogger logger) {
    // A new object has all fields null, so these checks always assign. Stored entries are loaded
    // only when settings is non-null.
    if (this.settings == null)
      this.settings = settings;
    // on first instantiation, pass in the logger
    if (this.logger == null)
      this.logger = logger;
    if (directory == null)
      directory = new HashMap();
    // Entries are loaded in the constructor. Parsed entries go into the map without rewriting
    // the stored XML.
    if (this.settings != null)
      loadDirectory();
  }

  public static boolean isInitialized() {
    return instance != null;
  }
  public static UserModelDirectory getInstance() {
    if (instance == null)
      throw new IllegalStateException("not initialized");
    return instance;
  }

  public static void init(ClientConfig settings, ClientLogger logger) {
    // Later calls are ignored, so the first settings and logger are kept until clearInstance.
    if (instance == null) {
      instance = new UserModelDirectory(settings, logger);
    }
  }

  private synchronized Map loadDirectory() {
    // Missing or empty text leaves the map empty.
    String xml = settings.getConfigValue(ConfigKey.CURRENT_USER_MODEL_ID_MAP);
    return parseDirectory(xml);
  }

  private synchronized void saveDirectory() {
    if (settings != null) {
      // An empty map yields no document, and the stored value becomes empty text, so the next load
      // finds no entries.
      Document document = buildXmlDocument();
      String xml;
      if (document != null) {
        StringBuilder builder = new StringBuilder();
        Element root = document.getDocumentElement();
        // Writes the root tag, then one channel element per line carrying the lang and prop
        // attributes with the flip number as its text, then the closing root tag, each line ending
        // in CRLF.
        builder.append("<").append(root.getNodeName()).append(">\r\n");
        NodeList channels = document.getElementsByTagName("channel");
        for (int i = 0; i < channels.getLength(); i++) {
          Node node = channels.item(i);
          if (node.getNodeType() == Node.ELEMENT_NODE) {
            builder.append("<channel");
            NamedNodeMap attributes = node.getAttributes();
            for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
              builder.append(" ").append(attributes.item(attrIndex).getNodeName());
              builder.append("=\"").append(attributes.item(attrIndex).getNodeValue()).append("\"");
            }
            builder.append(">");
            // The first child is the text node holding the flip number that buildXmlDocument
            // added.
            builder.append(node.getFirstChild().getNodeValue());
            builder.append("</channel>\r\n");
          }
        }
        builder.append("</").append(root.getNodeName()).append(">\r\n");
        xml = builder.toString();
      } else {
        xml = "";
      }
      settings.setConfigValue(ConfigKey.CURRENT_USER_MODEL_ID_MAP, xml);
    }
  }

  public final synchronized void addChannel(LanguageTag channel) {
    if (directory != null) {
      // Every channel passed here starts at 1, even one already present, whose old flip number is
      // overwritten.
      directory.put(channel, Integer.valueOf(1));
      saveDirectory();
    }
  }

  public final synchronized void putChannel(LanguageTag channel, int flipnumber) {
    if (directory != null) {
      directory.put(channel, Integer.valueOf(flipnumber));
      saveDirectory();
    }
  }

  public final synchronized void removeChannel(LanguageTag channel) {
    if (directory != null) {
      // Removing an absent channel still rewrites the stored XML.
      directory.remove(channel);
      saveDirectory();
    }
  }

  public final synchronized Set getChannels() {
    // Returns the live key set, not a copy, so callers that change the directory while iterating
    // must copy it first, as clearAllUserModels does.
    return directory.keySet();
  }

  public final synchronized boolean containsChannel(LanguageTag channel) {
    return directory.containsKey(channel);
  }

  public final synchronized Integer getFlipNumber(LanguageTag channel) {
    // An unknown channel throws instead of getting a default, so a channel must be registered
    // before any read or write for it.
    if (!directory.containsKey(channel))
      throw new IllegalArgumentException("channel " + channel + " not found in directory: " + directory);
    return (!flippingEnabled ? Integer.valueOf(1) : // disable flipping
        ((Integer) directory.get(channel)));
  }

  public final synchronized Integer getOtherFlipNumber(LanguageTag channel) {
    if (!directory.containsKey(channel))
      throw new IllegalArgumentException("channel " + channel + " not found in directory: " + directory);
    return (!flippingEnabled ? Integer.valueOf(1) : // disable flipping
        Integer.valueOf(3 - ((Integer) directory.get(channel)).intValue()));
  }

  public final synchronized void flipChannel(LanguageTag channel) {
    if (!directory.containsKey(channel))
      throw new IllegalArgumentException("channel " + channel + " not found in directory for flipping: " + directory);
    // With flipping enabled, stored 1 becomes 2 and stored 2 becomes 1; with it disabled, any
    // value becomes 1. The XML is rewritten right away.
    int newFlip = 3 - ((Integer) directory.get(channel)).intValue();
    if (!flippingEnabled)
      newFlip = 1;
    directory.put(channel, Integer.valueOf(newFlip));

    saveDirectory();
  }

  /** 
   *  lists the directory entries sorted by channel
   *  @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    List channels = new ArrayList(getChannels());
    // Sorting with compareWith makes the text independent of HashMap order. Output looks like
    // A:1;B:2; and the numbers come from getFlipNumber, so all are 1 whenever flipping is
    // disabled.
    Collections.sort(channels, new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((LanguageTag) o1).compareWith((LanguageTag) o2);
      }});
    for (Iterator itr = channels.iterator(); itr.hasNext();) {
      LanguageTag channel = (LanguageTag) itr.next();
      builder.append(channel.toString()).append(':').append(getFlipNumber(channel)).append(';');
    }
    return builder.toString();
  }

  private Document buildXmlDocument() {
    Document document = null;
    // Returns null for an empty map, and saveDirectory stores that as empty text.
    if (directory != null && !directory.isEmpty())
      try {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        document = db.newDocument();

        Element root = document.createElement("userLanguageModelDirectory");
        document.appendChild(root);

        Set keys = getChannels();
        for (Iterator itr = keys.iterator(); itr.hasNext();) {
          LanguageTag channel = (LanguageTag) itr.next();
          String language = channel.getLanguage();
          Element branch = document.createElement("channel");
          // The language goes in lang and each variant in prop1, prop2 and so on. parseDirectory
          // reads them back by attribute position, taking the first as the language and the rest
          // as variants.
          branch.setAttribute("lang", language);
          int propertyNum = 1;
          String[] properties = channel.getVariants();
          for (int propIndex = 0; propIndex < properties.length; propIndex++)
            branch.setAttribute("prop" + propertyNum++, properties[propIndex]);
          // Uses getFlipNumber, so with flipping disabled every channel is saved as 1.
          branch.appendChild(document.createTextNode(getFlipNumber(channel).toString()));
          root.appendChild(branch);
        }
      } catch (Exception e) {
        if (logger != null)
          logger.warn("Failed to convert directory to XML", e);
      }

    return document;
  }

  private Map parseDirectory(String xml) {
    if (xml != null && 0 != xml.length() && directory != null) {
      // Existing entries are cleared only when there is text to parse; null or empty text leaves
      // the map untouched.
      directory.clear();
      InputStream inStream = new ByteArrayInputStream(xml.getBytes());
      try {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // external entities are never needed in the stored directory
        try {
          // Turning off external entities stops the parser from fetching outside resources while
          // it reads the stored text. A parser that rejects these features keeps its defaults.
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
          // parser does not support these features
        }
        SAXParser saxParser = factory.newSAXParser();
        saxParser.parse(inStream, new DefaultHandler() {
          private boolean inChannel;
          private String language;
          private String[] properties;

          /**
           * Triggered on start of a syntax tag
           */
          public void startElement(String nsUri, String strippingName, String tagName, Attributes attributes) {
            if (tagName.equals("channel")) {
              inChannel = true;
              // Attribute 0 is taken as the language and the remaining attributes, in order, as
              // variants.
              language = attributes.getValue(0); // this is the language
              properties = new String[attributes.getLength() - 1];
              for (int i = 0; i < attributes.getLength() - 1 ; i++)
                properties[i] = attributes.getValue(i + 1);
            }
          }

          public void endElement(String uri, String strippingName, String tagName) {
            if (tagName.equals("channel"))
              inChannel = false;
          }

          @Override
          public void characters(char[] ch, int start, int length) {
            if (inChannel) {
              // The element text is the flip number. Integer.parseInt throws on non-numeric text,
              // which ends the parse and is logged below; entries already added stay in the map.
              String flipNumberStr = new String(ch, start, length);
              int flipNumber = Integer.parseInt(flipNumberStr);

              if (logger != null && logger.isLoggable()) {
                logger.verbose("language='" + language + "'");
                for (int i = 0; i < properties.length; i++)
                  logger.verbose("  " + properties[i]);
                logger.verbose("  flipNumber=" + flipNumber);
               }

              directory.put(new LanguageTag(language, properties), Integer.valueOf(flipNumber));
            }
          }
        });

      } catch (Exception e) {
        // A parse failure is logged rather than thrown, so construction still succeeds with
        // whatever entries were read.
        if (logger != null)
          logger.warn("Failed to parse directory XML: " + e.getMessage());
      } finally {
        try {
          inStream.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
    return null;
  }

  public static void clearInstance() {
    // Also nulls the old object's fields, so a caller still holding it no longer reaches settings;
    // the next init reads the directory fresh from settings.
    if (instance != null) {
      instance.logger = null;
      instance.settings = null;
      instance.directory = null;
      instance = null;
    }
  }

}
