/*
 * An ORMLite table row for one scan; CaptureActivity writes it through DatabaseUtil.insert with
 * the current time.
 */
package com.mellelia.android.components.ntstore.qrcode.history;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A decoded QR code: its text, the barcode format and when it was scanned (milliseconds).
 */
@DatabaseTable
public class HistoryItem {
    /**
     * The database assigns the id on insert, so an item built with the three-argument constructor
     * holds null here until it is stored.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String text;
    @DatabaseField
    private String format;
    @DatabaseField
    private long timestamp;

    /**
     * ORMLite needs this no-argument constructor to build the items it reads back.
     */
    public HistoryItem() {
    }

    public HistoryItem(String text, String format, long timestamp) {
        this.text = text;
        this.format = format;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
