/*
 * Holds one newsletter; its id also builds NewsletterReadRequest's path.
 */
package com.cynorio.json;

import java.io.Serializable;

/**
 * A newsletter from the company's API; Serializable so it travels in an Intent extra.
 */
public class Newsletter implements Serializable {
    public int id;
    public String title;
    public String text;
}
