/*
 * Builds a token when the object is created, because the field initialisers run in the order they
 * are declared. data is first set to a random number as a string, and hash is then the MD5 hex of
 * TextHelper.combine applied to a fixed string and that data.
 */
package com.welnero.appinventer.Models;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import util.TextHelper;

public class Json {
    private  final String method_name = "token_data";
    private final String data = ""+getData();
    private final String hash = hash(TextHelper.combine("YOUR_TOKEN_SALT",data));

     private  int getData()
     {
         Random random = new Random();
         // nextInt(900) returns a value from 0 to 899 inclusive, for example 417, which becomes
         // the string "417".
         return random.nextInt(900);
     }


    // MD5 of the input as lowercase hex
    private String hash(String d) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(d.getBytes());
            byte byteData[] = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte byteDatum : byteData) {
                // A byte is formatted as an unsigned value, so -1 becomes "ff" and 10 becomes
                // "0a", and the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", byteDatum));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable the result is null.
            return null;
        }
    }


}
