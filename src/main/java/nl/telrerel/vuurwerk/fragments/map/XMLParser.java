/*
 * Turns the traffic XML text into a DOM Document and reads single values out of its elements by
 * tag name.
 */
package nl.telrerel.vuurwerk.fragments.map;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the traffic XML: a document of route elements, each with one child element per value.
 */
public class XMLParser
{

   /**
    * Parses the whole text. Text that is no XML, or null, throws IllegalArgumentException.
    */
   public Document getDomElement(final String xml)
   {
      try
      {
         // Uses DocumentBuilderFactory's defaults: not namespace-aware and not validating.
         return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
      }
      catch (final Exception e)
      {
         throw new IllegalArgumentException("no traffic XML", e);
      }
   }

   /**
    * The text of the first element named tag under item, or null when there is none.
    */
   public String getValue(final Element item, final String tag)
   {
      // getElementsByTagName searches all descendants in document order, not only direct children.
      // getTextContent joins all the text below the match, and an empty element gives "" rather
      // than null.
      final NodeList n = item.getElementsByTagName(tag);
      return n.getLength() == 0 ? null : n.item(0).getTextContent();
   }
}
