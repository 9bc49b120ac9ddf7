package com.calrovio.live_data.model;

import java.util.ArrayList;

/**
 * One channel of info.json, and where it stands in the loaded lists.
 */
public class ConnectionInfo {

    // "id"
    private String channelId;
    // "epg_id", also what tells two channels apart
    private String epgId;
    // epg_id carries "#saleUrl"
    private boolean saleChannel;
    // "epgname", the key of the shield lists
    private String epgName;
    // "title", the name shown
    private String title;
    // "hd"
    private int hd;
    // "urls", the stream sources
    private ArrayList<String> urls = new ArrayList<>();
    // "syurls", the timeshift sources
    private ArrayList<String> timeshiftUrls = new ArrayList<>();
    // last entry of "types" other than "0"; matched against a category's type
    private String type = "";
    // "num", the channel number
    private int num;
    // in the favourites
    private boolean favorite;
    // "status"
    private boolean status;
    // "province", or the title of the category it falls in; the key of its group
    private String province;
    // origin category index, origin tag index (-1 for none), origin position, running number
    private int originTypeIndex;
    private int originProvinceIndex;
    private int originProgramIndex;
    private int sequenceNumber;
    // current category, tag and channel index
    private int typeIndex;
    private int provinceIndex;
    private int programIndex;
    // selected source index
    private int urlIndex;
    // timeshift time ("0" or blank = live) and position
    private String timeshiftTime;
    private long timeshiftPosition;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public boolean isSaleChannel() {
        return saleChannel;
    }

    public void setSaleChannel(boolean saleChannel) {
        this.saleChannel = saleChannel;
    }

    public String getEpgName() {
        return epgName;
    }

    public void setEpgName(String epgName) {
        this.epgName = epgName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getTimeshiftUrls() {
        return timeshiftUrls;
    }

    public void setTimeshiftUrls(ArrayList<String> timeshiftUrls) {
        this.timeshiftUrls = timeshiftUrls;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getOriginTypeIndex() {
        return originTypeIndex;
    }

    public void setOriginTypeIndex(int originTypeIndex) {
        this.originTypeIndex = originTypeIndex;
    }

    public int getOriginProvinceIndex() {
        return originProvinceIndex;
    }

    public void setOriginProvinceIndex(int originProvinceIndex) {
        this.originProvinceIndex = originProvinceIndex;
    }

    public int getOriginProgramIndex() {
        return originProgramIndex;
    }

    public void setOriginProgramIndex(int originProgramIndex) {
        this.originProgramIndex = originProgramIndex;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public int getProvinceIndex() {
        return provinceIndex;
    }

    public void setProvinceIndex(int provinceIndex) {
        this.provinceIndex = provinceIndex;
    }

    public int getProgramIndex() {
        return programIndex;
    }

    public void setProgramIndex(int programIndex) {
        this.programIndex = programIndex;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public String getTimeshiftTime() {
        return timeshiftTime;
    }

    public void setTimeshiftTime(String timeshiftTime) {
        this.timeshiftTime = timeshiftTime;
    }

    public long getTimeshiftPosition() {
        return timeshiftPosition;
    }

    public void setTimeshiftPosition(long timeshiftPosition) {
        this.timeshiftPosition = timeshiftPosition;
    }
}
