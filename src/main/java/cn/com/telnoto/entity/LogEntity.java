/*
 * Realm record of one logged error, with its source location, message and creation time. Each new
 * instance gets a random UUID id and the current time in its constructor, so every saved log is a
 * separate row. Setters fill the rest, selectAllLogEntities reads stored rows back, and toParams
 * turns one row into a request map.
 */
package cn.com.telnoto.entity;

import cn.com.telnoto.util.RealmDao;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An error log row, written by log.e and uploaded by LauncherActivity (uploadException) on the
 * next start. Each new entity gets its own random id.
 */
public class LogEntity extends RealmObject {
    @PrimaryKey
    private String id;
    private String tag;
    private String logLevel;
    private String className;
    private String methodName;
    private String lineNum;
    private String exceptionClassName;
    private String msg;
    private String logInfo;
    private Date createDate;

    /**
     * Sets the key and timestamp up front, so a caller only has to fill the descriptive fields.
     */
    public LogEntity() {
        this.id = UUID.randomUUID().toString();
        this.createDate = new Date();
    }

    public static LogEntity getNewEntity() {
        return new LogEntity();
    }

    /**
     * Detached copies of every stored row; an empty list when they can't be read.
     */
    public static List<LogEntity> selectAllLogEntities() {
        try {
            return RealmDao.selectList(LogEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The fields as uploadException request parameters; createDate as milliseconds.
     */
    public Map<String, Object> toParams() {
        // id is left out, so the server sees only the logged content; every other field goes in
        // even when it is still null.
        Map<String, Object> params = new HashMap<>();
        params.put("tag", tag);
        params.put("logLevel", logLevel);
        params.put("className", className);
        params.put("methodName", methodName);
        params.put("lineNum", lineNum);
        params.put("exceptionClassName", exceptionClassName);
        params.put("msg", msg);
        params.put("logInfo", logInfo);
        params.put("createDate", createDate.getTime());
        return params;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setLineNum(String lineNum) {
        this.lineNum = lineNum;
    }

    public void setExceptionClassName(String exceptionClassName) {
        this.exceptionClassName = exceptionClassName;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }
}
