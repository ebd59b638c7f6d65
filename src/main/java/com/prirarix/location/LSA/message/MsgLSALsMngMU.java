/*
 * Carries one device's location: a 6-byte MAC, a map ID and x/y coordinates, optionally with a
 * locate time and an IP string. Decode copies the MAC from the received header and reads the
 * payload after the 22-byte header and PDU block. It Base64-decodes the payload when the PDU
 * subcode's high bit is set, then fills the fields according to code_private and subcode_private;
 * update sets the same fields directly. serialize writes them back in the same big-endian layout
 * and re-applies Base64 when the encode flag is set, so a decoded message can be re-sent or one
 * can be built from update.
 */
package com.prirarix.location.LSA.message;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSALsMngMU extends MsgLSA{
    private final Logger logger =Logger.getLogger(MsgLSALsMngMU.class.getName().toLowerCase());
    /**
     * After the two code bytes, CODE_MU_SINGLE carries a 4-byte map ID, a 4-byte x and a 4-byte y.
     * CODE_MU_SINGLE_2 adds an 8-byte locate time and a UTF-8 IP string that runs to the end of
     * the payload.
     */
    public static final byte CODE_MU_SINGLE = 1;
    public static final byte CODE_MU_SINGLE_2 = 2;

    public static final byte SUBCODE_MU_SINGLE_RESULT = 0;
    public static final byte SUBCODE_MU_SINGLE_NORESULT = 1;

    byte code_private;
    byte subcode_private;

    /**
     * Filled from bytes 8 to 13 of a received buffer or by update. setMumac replaces the array
     * itself, so later updates write into the caller's array.
     */
    byte[] mumac = new byte[6];
    /**
     * -1 in either coordinate means no location; serialize picks the NORESULT subcode from that.
     */
    float locx, locy;
    long mapid;
    long locatetime;
    String muip;
    /**
     * Taken from the PDU request ID on decode and sent back as the PDU request ID on serialize.
     */
    short reqid=0;


    public MsgLSALsMngMU(byte[] data, int Length){
        super(data,Length);
        super.setPDUCode((byte) 80);
        super.setPDULength((short) 0);

        locx = -1;
        locy = -1;
        locatetime = -1;
        muip = null;
    }

    @Override
    public void Decode(byte[] data, int Length) {
        if(data.length <24)
            return;

        System.arraycopy(data, 8, mumac, 0, 6);

        ByteArrayInputStream inBStream = null;
        InputStream is = null;
        try {
            inBStream = new ByteArrayInputStream(data);
            // skip header and PDU
            inBStream.skip(22);
            is = inBStream;
            int length_msg = getPayloadLengthforDecode(data,Length);
            byte resp[] = new byte[length_msg];
            int ret = is.read(resp, 0, length_msg);
            if (ret != length_msg)
            {
                is.close();
                return;
            }
            is.close();
            // For example, subcode 0x81 has the high bit set, so resp is Base64-decoded and
            // setEncode(true) makes serialize encode its output the same way; this method never
            // clears the flag.
            byte subcode = this.getPDUSubCode();
            // payload is Base64-encoded when the PDU subcode's high bit is set
            if((subcode & 0x80) != 0){
                resp = Base64.decode(resp);
                setEncode(true);
            }
            reqid = this.getRequestID();
            int off = 0;

            code_private = resp[off++];
            subcode_private = resp[off++];
            switch (code_private) {
                case CODE_MU_SINGLE:
                    switch(subcode_private){
                        case SUBCODE_MU_SINGLE_RESULT:
                            // Two code bytes + 4 + 4 + 4 = 14; a shorter payload is reported and
                            // the previous location values stay.
                            if(resp.length <14){
                                System.out.println("[MsgLSA LS MngMU] data error{" + Arrays.toString(data) + "}");
                                break;
                            }
                            // Bytes are combined most significant first, so 00 00 01 02 gives map
                            // ID 258; the coordinates use the same order as float bit patterns.
                            mapid	= ((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16)
                                    | ((resp[off++] & 0xff) << 8) | ((resp[off++] & 0xff) << 0);
                            locx = Float.intBitsToFloat(((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16)
                                    | ((resp[off++] & 0xff) << 8) |  ((resp[off++] & 0xff) << 0));
                            locy = Float.intBitsToFloat(((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16)
                                    | ((resp[off++] & 0xff) << 8) |  ((resp[off++] & 0xff) << 0));
                            break;
                        // Only the coordinates reset to -1; mapid keeps its earlier value.
                        case SUBCODE_MU_SINGLE_NORESULT:
                            locx = -1;
                            locy = -1;
                            break;
                    }

                    break;

                case CODE_MU_SINGLE_2:
                    switch(subcode_private){
                        case SUBCODE_MU_SINGLE_RESULT:
                            // The 14 bytes above plus the 8-byte time make 22; anything after that
                            // is the IP text.
                            if(resp.length <22){
                                System.out.println("[MsgLSA LS MngMU] data error{" + Arrays.toString(data) + "}");
                                break;
                            }
                            mapid	= ((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16)
                                    | ((resp[off++] & 0xff) << 8) | ((resp[off++] & 0xff) << 0);
                            locx = Float.intBitsToFloat(((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16)
                                    | ((resp[off++] & 0xff) << 8) |  ((resp[off++] & 0xff) << 0));
                            locy = Float.intBitsToFloat(((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16)
                                    | ((resp[off++] & 0xff) << 8) |  ((resp[off++] & 0xff) << 0));
                            int time_H, time_L;
                            time_H =  ((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16)
                                    | ((resp[off++] & 0xff) << 8) | ((resp[off++] & 0xff) << 0);
                            time_L = ((resp[off++] & 0xff) << 24) | ((resp[off++] & 0xff) << 16)
                                    | ((resp[off++] & 0xff) << 8) |  ((resp[off++] & 0xff) << 0);
                            // time_L is masked to 32 unsigned bits so a value like 0x80000000 does
                            // not sign-extend over the high half; time_H fills the upper 32 bits.
                            locatetime = (((long)time_H & 0xffffffff) << 32 )
                                    | ((long)time_L & 0xffffffffL) ;
                            // The IP is every remaining byte, so a 31-byte payload leaves 9 bytes
                            // and a payload of exactly 22 gives an empty string.
                            byte[] ip = Arrays.copyOfRange(resp, off, resp.length);
                            muip = new String(ip, "utf-8");
                            off += ip.length;
                            break;
                        case SUBCODE_MU_SINGLE_NORESULT:
                            locx = -1;
                            locy = -1;
                            break;
                    }



                    break;
            }

        }
        catch (Exception ex) {
            logger.log(Level.WARNING,"[MsgLSA LS MngMU] Decode(" + Arrays.toString(data) +") fail:" + ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    public byte[] serialize() {
        MsgLSAPDU PDU = super.getPDU();
        // reqid is used rather than the superclass value, so the ID from Decode or update is the
        // one sent.
        PDU.setRequestID(getReqid());
        // Subcode 0x80 marks a Base64 payload, matching the high-bit test in Decode.
        if(isEncode()){
            super.setPDUSubCode((byte)0x80);
        }
        else{
            super.setPDUSubCode((byte)0x00);
        }

        super.setPDUMuMac(mumac);
        byte[] dataPDU = PDU.serialize();
        ByteArrayOutputStream outBStream = new ByteArrayOutputStream(1472);
        DataOutputStream outStream = new DataOutputStream(outBStream);
        byte[] data;
        try {
            // header and PDU
            outStream.write(dataPDU, 0, 22);
            {
                ByteArrayOutputStream bosbuf = new ByteArrayOutputStream(1024);
                DataOutputStream dosbuf = new DataOutputStream(bosbuf);
                dosbuf.write(code_private);
                // The subcode is recomputed here and overrides setSubcode_private; RESULT needs
                // both coordinates to differ from -1.
                if(locx!=-1 && locy!=-1){
                    subcode_private = SUBCODE_MU_SINGLE_RESULT;
                }else{
                    subcode_private = SUBCODE_MU_SINGLE_NORESULT;
                }
                dosbuf.write(subcode_private);

                // NORESULT still writes the full body, which Decode skips for that subcode; any
                // other code returns null.
                switch(code_private){
                    case CODE_MU_SINGLE:
                        // The cast keeps only the low 32 bits of mapid, matching the 4 bytes
                        // Decode reads.
                        dosbuf.writeInt((int) mapid);
                        dosbuf.writeFloat(locx);
                        dosbuf.writeFloat(locy);

                        break;
                    case CODE_MU_SINGLE_2:
                        dosbuf.writeInt((int) mapid);
                        dosbuf.writeFloat(locx);
                        dosbuf.writeFloat(locy);
                        // Written as one big-endian long, which is the same 8 bytes Decode reads
                        // as two 4-byte halves.
                        dosbuf.writeLong(locatetime);
                        // A null IP is sent as the text 0.0.0.0.
                        if(muip!=null) dosbuf.write(muip.getBytes("utf-8"));
                        else dosbuf.write(new String("0.0.0.0").getBytes("utf-8"));
                        break;

                    default:
                        dosbuf.close();
                        bosbuf.close();
                        outStream.close();
                        outBStream.close();
                        return null;
                }

                byte buf[] = bosbuf.toByteArray();
                // Only the payload is encoded and the 22-byte header stays raw. The 1472-byte
                // limit is checked on the encoded size, which Base64 grows by about a third.
                if(isEncode()){
                    buf = Base64.encode(buf);
                }
                outStream.write(buf, 0, buf.length);
                data = outBStream.toByteArray();
                setDataLengthforSerialize(data);
                dosbuf.close();
                bosbuf.close();
                outStream.close();
                outBStream.close();

                if (data.length > 1472)
                    data = null;
            }

        } catch (Exception e) {
            logger.log(Level.WARNING,"[MsgLSA LS MngMU] serialize() fail{" + e.toString() + "}");
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    public byte[] getMumac() {
        return mumac;
    }

    public void update(short reqid,byte[] mac, float locx, float locy, long mapid,long loctime,String muip){
        this.reqid = reqid;
        // mac must hold at least 6 bytes; only the first 6 are copied into the existing mumac
        // array.
        System.arraycopy(mac, 0, mumac, 0, 6);
        this.locx = locx;
        this.locy = locy;
        this.mapid = mapid;
        this.locatetime = loctime;
        this.muip = muip;
    }

    public byte getCode_private() {
        return code_private;
    }

    public byte getSubcode_private() {
        return subcode_private;
    }

    public void setCode_private(byte code_private) {
        this.code_private = code_private;
    }

    public void setSubcode_private(byte subcode_private) {
        this.subcode_private = subcode_private;
    }

    public float getLocx() {
        return locx;
    }

    public float getLocy() {
        return locy;
    }

    public long getMapid() {
        return mapid;
    }

    public void setMumac(byte[] mumac) {
        this.mumac = mumac;
    }

    public short getReqid() {
        return reqid;
    }

    public void setReqid(short reqid) {
        this.reqid = reqid;
    }

    public long getLocatetime() {
        return locatetime;
    }

    public String getMuip() {
        return muip;
    }
}
