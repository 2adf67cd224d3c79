/*
 * Holds one message's title, body, date text, an id, and a type number that selects its icon and
 * colour.
 */
package com.obrovan.messages;

public final class MessageItem {
    String title,body,date;
    private int messageId;
    int type;


    public MessageItem(String title,String body, String date,int type, int messageId)
    {
        this.title = title;
        this.body = body;
        this.date = date;
        this.type = type;
        this.messageId =messageId;

    }

}
