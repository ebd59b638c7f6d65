/*
 * Names ten paired request and response packet kinds, each carrying a text name and an index from
 * 0 to 9.
 */
package com.prirarix.indoorsdk.algorithm.entity;

public enum PacketType
{
    /**
     * Each index follows declaration order, so it equals ordinal() for every constant.
     */
    HANDSHAKEREQ("handshakereq", 0), HANDSHAKERESP("handshakeresp", 1), GATHERREQ("gatherreq", 2), GATHERRESP("gatherresp",
            3), FINISHREQ("finishreq", 4), FINISHRESP("finishresp", 5), SCANRESULTREQ("scansulterreq", 6), SCANRESULTRESP(
            "scansulterresp", 7), LOCATION_REQ("locationreq", 8), LOCATION_RESP("locationresp", 9);

    private String name;
    private int index;

    private PacketType(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by index; 0 to 9 map to the constants
     * in declaration order, and any other value, negative or larger, returns null, so callers must
     * check the result.
     */
    public static PacketType valueOf(int index)
    {
        PacketType mPacketType = null;
        switch (index)
        {
        case 0:
            mPacketType = PacketType.HANDSHAKEREQ;
            break;
        case 1:
            mPacketType = PacketType.HANDSHAKERESP;
            break;
        case 2:
            mPacketType = PacketType.GATHERREQ;
            break;
        case 3:
            mPacketType = PacketType.GATHERRESP;
            break;
        case 4:
            mPacketType = PacketType.FINISHREQ;
            break;
        case 5:
            mPacketType = PacketType.FINISHRESP;
            break;
        case 6:
            mPacketType = PacketType.SCANRESULTREQ;
            break;
        case 7:
            mPacketType = PacketType.SCANRESULTRESP;
            break;
        case 8:
            mPacketType = PacketType.LOCATION_REQ;
            break;
        case 9:
            mPacketType = PacketType.LOCATION_RESP;
            break;
        }
        return mPacketType;
        
    }
}
