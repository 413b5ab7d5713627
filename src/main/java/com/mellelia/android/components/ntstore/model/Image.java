/*
 * ORMLite table of images; the database assigns each row its key on insert.
 */
package com.mellelia.android.components.ntstore.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image row: a local key and the image's address.
 */
@DatabaseTable
public class Image {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String url;
}
