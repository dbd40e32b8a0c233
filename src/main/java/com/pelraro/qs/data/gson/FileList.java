/*
 * Wraps a list of FileData, null until set.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.FileData;

import java.util.List;

public class FileList {
    public List<FileData> files;
}
