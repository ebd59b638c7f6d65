/*
 * Handles a handshake response whose payload is two bytes, an information code and a subcode,
 * placed after a 22-byte header and PDU block. Decode reads those two bytes from a received buffer
 * into code_private and subcode_private. serialize rebuilds the header from the MsgLSA PDU and
 * appends the same two bytes. The fields start as HANDSHAKERESP and CONNECTED, so an object that
 * was never decoded serializes as a connected response.
 */
package com.prirarix.location.LSA.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSALsHandShakeResp extends MsgLSA{

    public static final byte HANDSHAKERESP = 1;
    public static final byte CONNECTED = 1;
    private final Logger logger =Logger.getLogger(MsgLSALsHandShakeResp.class.getName().toLowerCase());
    private byte code_private=HANDSHAKERESP;//信息码
    private byte subcode_private = CONNECTED;//信息子码 1连接 0 断开
    /**
     * The PDU code is set after the superclass constructor returns, so 96 is the value in place
     * for serialize.
     */
    public MsgLSALsHandShakeResp(byte[] data, int Length){
        super(data,Length);
        super.setPDUCode((byte) 96);
    }

    @Override
    public void Decode(byte[] data, int Length) {
        // The 22 header and PDU bytes plus the 2 payload bytes make 24, the smallest complete
        // message; shorter input returns with both fields unchanged.
        if (data.length<24){
            return ;
        }
        {
            InputStream is = null;
            ByteArrayInputStream inStream = null;
            try {
                inStream = new ByteArrayInputStream(data);
                // skip header and PDU
                inStream.skip(22);
                is = inStream;
                // A short read returns early and keeps the previous code and subcode. An
                // exception, such as from a payload shorter than two bytes, is logged below and
                // leaves the fields as far as they were set.
                int length_msg = getPayloadLengthforDecode(data,Length);
                byte resp[] = new byte[length_msg];
                int ret = is.read(resp, 0, length_msg);
                if (ret != length_msg)
                    return;

                int off = 0;
                // Only the first two payload bytes are used; extra bytes are ignored.
                code_private = resp[off++];
                subcode_private = resp[off++];
            } catch (Exception ex) {
                logger.log(Level.WARNING,"[MsgLSALsHandShakeResp] Decode("+ Arrays.toString(data)+") fail:" + ex.toString());
                ex.printStackTrace();
            } finally {
                if (is != null) {
                    try{
                        is.close();
                    }
                    catch(Exception ex)
                    {
                        logger.log(Level.WARNING,"[MsgLSALsHandShakeResp] " + ex.toString());
                        ex.printStackTrace();
                    }
                }
                if (inStream != null) {
                    try{
                        inStream.close();
                    }catch(Exception ex)
                    {
                        logger.log(Level.WARNING,"[MsgLSALsHandShakeResp] " + ex.toString());
                        ex.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public byte[] serialize() {
        MsgLSAPDU PDU = super.getPDU();
        PDU.setRequestID(super.getRequestID());
        byte[] dataPDU = PDU.serialize();
        ByteArrayOutputStream outBStream = null;
        DataOutputStream outStream = null;
        DataOutputStream dosbuf =null;
        byte[] data = null;
        try {
            outBStream = new ByteArrayOutputStream(1472);
            outStream = new DataOutputStream(outBStream);
            int off = 0;
            // header and PDU
            outStream.write(dataPDU, off, 22);
            {
                ByteArrayOutputStream bosbuf = new ByteArrayOutputStream(1024);
                dosbuf = new DataOutputStream(bosbuf);
                // With the defaults the payload is 0x01 0x01, giving a 24-byte message.
                dosbuf.writeByte(code_private);
                dosbuf.writeByte(subcode_private);
                byte buf[] = bosbuf.toByteArray();
                outStream.write(buf, 0, buf.length);
                data = outBStream.toByteArray();
                // This receives the finished array with the header included, so it must run after
                // the payload is appended.
                setDataLengthforSerialize(data);
                // Output over 1472 bytes becomes null, and an exception also leaves data null, so
                // callers must handle a null result.
                if (data.length > 1472)
                    data = null;
            }

        } catch (Exception e) {
            logger.log(Level.WARNING,"[MsgLSALsHandShakeResp] serialize() fail{" + e.toString() + "}");
            e.printStackTrace();
        }finally{
            if (dosbuf != null) {
                try {
                    dosbuf.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING,"[MsgLSALsHandShakeResp] " + e.toString());
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING,"[MsgLSALsHandShakeResp] " + e.toString());
                    e.printStackTrace();
                }
            }

        }
        return data;
    }
}
