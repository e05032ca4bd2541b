/*
 * Immutable holder for a single file name, set once in the constructor.
 */
package com.zenlarix.middleman.app.entity;

public class FileBean {

    private String fileName;

    public FileBean(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
