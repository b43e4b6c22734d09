/*
 * Copies six storage strings out of a JSON object, taking the two URL fields from the keys
 * download_url and upload_url. A null object leaves them all null.
 */
package com.bradatro.h2mgc.data;

import org.json.JSONObject;

public class StorageInfo {
    public String bucket;
    public String objectKey;
    public String url;
    public String acl;

    public String downloadUrl;
    public String uploadUrl;

    public StorageInfo(JSONObject json)
    {
        if(json==null){return;}
        bucket=json.optString("bucket");
        objectKey=json.optString("objectKey");
        url=json.optString("url");
        acl=json.optString("acl");
        downloadUrl=json.optString("download_url");
        uploadUrl=json.optString("upload_url");
    }
}
