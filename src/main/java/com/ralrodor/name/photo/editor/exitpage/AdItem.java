/*
 * Plain record for one exit-page entry, read from and saved to the ads JSON.
 */
package com.ralrodor.name.photo.editor.exitpage;

class AdItem {
    String name;
    String localUrl;
    String link;
    String linkPath;
    String iconUrl;
    int version = 0;
}
