/*
 * Records one visit to a company: its code and name, a comment, reason and action codes, the visit
 * date, creation and update timestamps, and an export status. Either constructor stamps the
 * current time as the visit date and sets the id to -1 and the status to ORIGINAL. The
 * three-argument form also takes the action code, which the two-argument form sets to 0. Setters
 * change the other fields afterwards, and nothing in this class validates them or keeps them
 * consistent with each other.
 */
package com.zalsatro.tablet.model;

import java.util.Calendar;
import java.util.Date;

public class Visit {
    private int reason;
    String comment;
    /**
     * Stays -1 from construction until setId is called.
     */
    long id;
    String company_code;
    String companyName;
    Date date;
    /**
     * created_at and updated_at are set by neither constructor, so they stay null until their
     * setters are called.
     */
    private Date created_at;
    private Date updated_at;
    private VisitStatus status;
    private int action;

    public Visit(String companyCode, String companyName ) {
        super();
        this.company_code = companyCode;
        this.companyName = companyName;
        this.date = Calendar.getInstance().getTime();
        this.id = -1;
        status = VisitStatus.ORIGINAL;
        this.action=0;
    }

    public Visit(String companyCode, String companyName ,int action){
        super();
        this.company_code = companyCode;
        this.companyName = companyName;
        this.date = Calendar.getInstance().getTime();
        this.id = -1;
        status = VisitStatus.ORIGINAL;
        this.action=action;

    }

    public long getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCompanyCode() {
        return company_code;
    }

    public void setCompanyCode(String companyCode) {
       this.company_code = companyCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public Date getUpdatedAt() {
        return updated_at;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public VisitStatus getStatus() { return status;  }

    public void setStatus(VisitStatus status) { this.status=status;  }

    public int getAction() { return action; }

    public void setAction(int action) {
        this.action = action;
    }

}
