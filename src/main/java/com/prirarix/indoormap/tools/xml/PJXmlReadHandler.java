/*
 * Parses an XML file in streaming mode with dom4j's SAXReader, detaching each element from the
 * tree when it starts and again when it ends, so the in-memory document does not grow with the
 * file. Elements on the configured path go to this instance's own onStart and onEnd, and the rest
 * go to the inner pruning handler; both detach. The path and file must be set, by the two-argument
 * constructor or the setters, before startRead is called.
 */
package com.prirarix.indoormap.tools.xml;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 
 * <br>
 * Description: read the event handler class for large XML file <br>
 */
public class PJXmlReadHandler implements ElementHandler {

    /**
     * XML element expression.
     */
    private String Xpath;

    /**
     * XML file object.
     */
    private File file;

    public PJXmlReadHandler() {

    }

    public PJXmlReadHandler(String Xpath, File file) {
        super();
        this.Xpath = Xpath;
        this.file = file;
    }

    public Document startRead() {
        Document doc = null;
        try {
            SAXReader sr = new SAXReader();
            // do not resolve external entities or DTDs
            sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Elements matching Xpath are dispatched to this instance instead of the default
            // handler registered next.
            sr.addHandler(Xpath, this);
            sr.setDefaultHandler(new PruningElementHandler());
            doc = sr.read(file);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return doc;
    }

    class PruningElementHandler implements ElementHandler {
        @Override
        public final void onEnd(ElementPath path) {
            Element element = path.getCurrent();
            // The null check lets the pruning handler tolerate a path event with no current
            // element.
            if (element != null) {
                element.detach();
            }
        }

        @Override
        public final void onStart(ElementPath path) {
            Element element = path.getCurrent();
            if (element != null) {
                element.detach();
            }
        }
    }

    @Override
    public void onEnd(ElementPath elementPath) {
        Element element = elementPath.getCurrent();
        element.detach();
    }

    @Override
    public void onStart(ElementPath elementPath) {
        Element element = elementPath.getCurrent();
        element.detach();
    }

    public String getXpath() {
        return Xpath;
    }

    public void setXpath(String xpath) {
        Xpath = xpath;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

}
