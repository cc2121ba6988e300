// Stand-in for the login SDK's hidden string table, which is not part of this project: the
// strings stay hidden, so this answers only a mark of the asked index.
package com.obbedex.services.external.hex;

public class StringCodec {
    public static String decode(int index) {
        return "#" + index;
    }
}
