/*
 * Holds a stored file's Location, Bucket, Key, ETag and size. toString writes them as a JSON-style
 * object.
 */
package com.pelraro.qs.data;

public class FileData {

    public String Location = "";
    public String Bucket = "";
    public String Key = "";
    public String ETag = "";
    public int size = 0;

    public String toString(){
        String string = "{";
        string += "\"Location\":\"" + Location + "\", ";
        string += "\"Bucket\":\"" + Bucket + "\", ";
        string += "\"Key\":\"" + Key + "\", ";
        string += "\"ETag\":\"" + ETag + "\", ";
        // size is quoted like the other values, so a size of 0 comes out as "size":"0".
        string += "\"size\":\"" + size + "\"";
        string += "}";
        return string;
    }
}
