package com.prirarix.indoormap.tools.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * 
 * <br>
 * Description: write of the large XML file event handler class <br>
 */
public class PJXmlWriteHandler {

    /**
     * XML file object as a XML output stream.
     */
    private XMLWriter write;

    /**
     * Specify the format to output the file encoding, the default is utf-8.
     */
    private String format = "utf-8";

    /**
     * Path of the output file.
     */
    private String filePath;

    /**
     * Constructor.
     */
    public PJXmlWriteHandler() {
        write = createWrite();
    }

    /**
     * Constructor.
     * 
     * @param filePath
     * @param format
     */
    public PJXmlWriteHandler(String filePath, String format) {
        this.filePath = filePath;
        this.format = format;
        // Must run after filePath and format are set, because createWrite reads both.
        write = createWrite();
    }

    /**
     * Create write stream.
     * 
     * @return
     */
    protected XMLWriter createWrite() {
        XMLWriter write = null;
        try {
            File FilePath = new File(filePath);
            // Missing parent directories are created first so FileOutputStream can open the file.
            if (!FilePath.exists()) {
                File parent = FilePath.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
            }
            // The encoding is used for both the XML declaration and the bytes written.
            OutputFormat outputFormat = OutputFormat.createPrettyPrint();
            outputFormat.setEncoding(format);
            // FileOutputStream truncates an existing file, so earlier content is lost.
            write = new XMLWriter(new FileOutputStream(filePath), outputFormat);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Throws IllegalStateException if the encoding is unsupported or the file cannot be
        // opened.
        return write;
    }

    /**
     * Close off the stream.
     */
    public void close() {
        try {
            // Flush before close so buffered output reaches the file.
            write.flush();
            write.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Started writing XML document.
     */
    public void startDocument() {
        try {
            // Call before any element is written; endDocument comes after the last one.
            write.startDocument();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * End of write XML document.
     */
    public void endDocument() {
        try {
            write.endDocument();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write the whole element.
     * 
     * @param element
     */
    public void write(Element element) {
        try {
            write.write(element);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write the opening tag of the element.
     * 
     * @param element
     *            XML element
     */
    public void writeOpen(Element element) {
        try {
            // Writes only the start tag, so children can be streamed with write() before the
            // matching writeClose().
            write.writeOpen(element);
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Write the closing tag of the element.
     * 
     * @param element
     */
    public void writeClose(Element element) {
        try {
            write.writeClose(element);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
