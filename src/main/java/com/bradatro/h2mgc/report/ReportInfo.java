package com.bradatro.h2mgc.report;

/**
 * Where a click is reported from: the page that opened the host (from) and the host page itself
 * (page), as ClickReporter.reportClick takes them.
 */
public class ReportInfo {
    public String from;
    public String page;
}
