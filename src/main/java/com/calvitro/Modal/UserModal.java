/*
 * Plain holder for one user's name, token, profile picture, number, id and calling flag. Fields
 * start as empty strings and false, so a no-argument instance never returns null, and only the
 * calling flag can change after construction.
 */
package com.calvitro.Modal;

public class UserModal {
    String name = "";
    String token = "";
    String profilePic = "";
    Boolean isCalling = false;
    String number = "";
    String id = "";

    public UserModal() {
    }

    /**
     * Arguments are stored as given, so a null passed here comes back from the getter; isCalling
     * is the last parameter.
     */
    public UserModal(String name,String token,String profilePic,String number,String id,Boolean isCalling){
        this.name=name;
        this.token=token;
        this.profilePic=profilePic;
        this.number=number;
        this.id=id;
        this.isCalling=isCalling;
    }


    public String getName(){
        return name;
    }
    public String getProfilePic(){
        return this.profilePic;
    }
    public  String getToken(){
        return this.token;
    }

    public String getNumber() {
        return number;
    }

    public Boolean isCalling(){
        return this.isCalling;
    }

    public void setCallingStatus(Boolean isCalling){
        this.isCalling=isCalling;
    }

    public String getId(){
        return id;
    }
}
