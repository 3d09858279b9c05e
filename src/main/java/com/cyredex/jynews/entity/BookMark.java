/*
 * Serializable bookmark record that links a mark id and name to a book id and a progress string,
 * through plain accessors.
 */
package com.cyredex.jynews.entity;

import java.io.Serializable;

public class BookMark implements Serializable {
    String markId;
    String bookId;
    String process;

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    /**
     * markName sits below its accessors but is an ordinary package-private field like the others.
     */
    String markName;

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
