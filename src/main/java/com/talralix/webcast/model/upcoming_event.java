/*
 * Upcoming-event record stored by ORMLite and filled through inflate, which copies the string
 * fields directly. It normalises two values whose type in the map varies: eventId may arrive as a
 * String or an Integer, and eventTime as a formatted string, an epoch-millisecond Long or a Date.
 */
package com.talralix.webcast.model;

import com.j256.ormlite.field.DatabaseField;
import com.drabenex.model.AbstractDataModel;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class upcoming_event extends AbstractDataModel {

    /**
     * The primary key comes from the data rather than being generated.
     */
    @DatabaseField(id = true)
    private Integer eventId;

    @DatabaseField
    private String eventName;

    @DatabaseField
    private String eventDateFrom;

    @DatabaseField
    private String eventDateTo;

    @DatabaseField
    private String eventDetails1;

    @DatabaseField
    private String eventDetails2;

    /**
     * Declared as Date while the setter takes a Timestamp, a Date subclass, so either type fits
     * the field.
     */
    @DatabaseField
    private Date eventTime;

    @DatabaseField
    private Integer EventgroupID;

    @DatabaseField
    private Integer EventOrder;

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDetails1() {
        return eventDetails1;
    }

    public void setEventDetails1(String eventDetails1) {
        this.eventDetails1 = eventDetails1;
    }

    public String getEventDetails2() {
        return eventDetails2;
    }

    public void setEventDetails2(String eventDetails2) {
        this.eventDetails2 = eventDetails2;
    }

    public String getEventDateFrom() {
        return eventDateFrom;
    }

    public void setEventDateFrom(String eventDateFrom) {
        this.eventDateFrom = eventDateFrom;
    }

    public String getEventDateTo() {
        return eventDateTo;
    }

    public void setEventDateTo(String eventDateTo) {
        this.eventDateTo = eventDateTo;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Timestamp eventTime) {
        this.eventTime = eventTime;
    }

    public Integer getEventgroupID() {
        return EventgroupID;
    }

    public void setEventgroupID(Integer eventgroupID) {
        EventgroupID = eventgroupID;
    }

    public Integer getEventOrder() {
        return EventOrder;
    }

    public void setEventOrder(Integer eventOrder) {
        EventOrder = eventOrder;
    }

    @Override
    public void inflate(Map<String, Object> jsonObject) {

        this.eventName = (String) jsonObject.get("eventName");
        this.eventDetails1 = (String) jsonObject.get("eventDetails1");
        this.eventDetails2 = (String) jsonObject.get("eventDetails2");
        this.eventDateFrom = (String) jsonObject.get("eventDateFrom");
        this.eventDateTo = (String) jsonObject.get("eventDateTo");
        // Example: "42" becomes 42. A non-numeric string throws NumberFormatException, and a value
        // that is neither String nor Integer, such as a Long, throws ClassCastException. A missing
        // key leaves eventId null.
        Object id =  jsonObject.get("eventId");
        if(id instanceof String){
            this.eventId = Integer.parseInt((String) id);
        }else {
            this.eventId = (Integer) id;
        }
        Object timeObject = jsonObject.get("eventTime");
        if(timeObject instanceof String){
            // A string must match this pattern, milliseconds included, and is parsed in the
            // device's default time zone. On a ParseException the stack trace is printed and
            // eventTime keeps its earlier value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            try {
                this.eventTime = sdf.parse((String) timeObject);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(timeObject instanceof Long){
            this.eventTime = new Date((Long) timeObject);
        }else{
            // Covers Date values and a missing key, which gives null; any other type, such as an
            // Integer, throws ClassCastException.
            this.eventTime = (Date) timeObject;
        }


    }
}
