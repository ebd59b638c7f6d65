/*
 * Plain data holder for one promoted app: display name, icon address, bundle, download address,
 * web address and summary, plus the Integer id from its parent entity. The hot-app response parser
 * fills it one field at a time through the setters, and the list adapter and activity read it.
 */
package cn.com.ixdato.travel.modules.hotapp;

import com.syledex.core.android.lang.entity.IntegerEntity;

public class HotApp extends IntegerEntity {

    private static final long serialVersionUID = 5876744350345431972L;

    private String name;

    private String iconUrl;

    private String bundle;

    private String downloadUrl;
    
    /**
     * Starts as an empty string, not null. A record whose response lacks a web address still
     * returns a non-null value from getWapUrl unless setWapUrl(null) is called.
     */
    private String wapUrl = "";
    
    private String summary;

    public HotApp() {
    }

    public HotApp(Integer id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
