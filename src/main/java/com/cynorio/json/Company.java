/*
 * Gson target holding only a company's name.
 */
package com.cynorio.json;

public class Company {
    public String name;
}
