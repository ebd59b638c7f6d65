/*
 * Sends one local file to a server over TCP. It connects, writes the file name as a fixed 100-byte
 * field, streams the file contents byte by byte until end of file, then closes the file, the
 * stream and the socket.
 */
package com.prirarix.indoormap.algorithm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FileClient {
    // 要连接的服务器端的IP地址
    public static String SERVERIP = System.getProperty("FileClient.SERVERIP", "172.24.128.122");
    // 要连接的服务器端的端口号
    public static int SERVERPORT = 12345;
    private final static int CLIENTPORT = 54321;

    public static void main(String[] args) {
        Socket s = new Socket();
        OutputStream os = null;
        FileInputStream fins = null;
        try {
            // 连接服务器的ip地址和端口号，CLIENTPORT 用作连接超时（毫秒）
            s.connect(new InetSocketAddress(SERVERIP, SERVERPORT), CLIENTPORT);
            os = s.getOutputStream();
            String filePath = "apMacList.xml";
            // 给服务器端传送文件名
            String fileName = "apMacList.xml";
            System.out.println("将文件名:" + fileName + "传输过去");
            // The name is sent padded to the 100 bytes the receiver reads as the name.
            os.write(java.util.Arrays.copyOf(fileName.getBytes(), 100));
            int data = -1;
            System.out.println("开始传输文件");
            fins = new FileInputStream(filePath);
            // No length goes ahead of the contents, so the end of the file is marked only by
            // closing the connection.
            while ((data = fins.read()) != -1)
                os.write(data);
            System.out.println("文件传输结束");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fins != null) // 关闭文件读入流
                    fins.close();
                if (os != null) // 关闭网络输出流
                    os.close();
                s.close(); // 关闭连接
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
