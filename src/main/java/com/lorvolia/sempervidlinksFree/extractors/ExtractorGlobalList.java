/*
 * Eagerly created singleton that holds one shared instance of each extractor, so every caller
 * shares their stored match state and result lists.
 */
package com.lorvolia.sempervidlinksfree.extractors;

import java.util.ArrayList;

public class ExtractorGlobalList {
    private static ExtractorGlobalList ourInstance = new ExtractorGlobalList();
    private ArrayList<IExtractor> extractors;

    public static ExtractorGlobalList getInstance() {
        return ourInstance;
    }

    private ExtractorGlobalList() {
        extractors = new ArrayList<IExtractor>();
        // List order is the order in which callers iterate. The broadest pattern, PythonIE's,
        // comes last, and creating PythonIE here loads its native library.
        extractors.add(new BbcIplayerIE());
        extractors.add(new PlainUrlIE());
        extractors.add(new PythonIE());
    }

    public ArrayList<IExtractor> getExtractors() {
        return extractors;
    }
}
