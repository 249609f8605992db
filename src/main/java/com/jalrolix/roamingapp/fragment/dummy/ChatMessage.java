/*
 * Holds one chat message: its text, whether the user sent it, whether it is an image, and a
 * removal mark for delete mode. Only the removal mark can change after construction, so a
 * message's content and side are fixed.
 */
package com.jalrolix.roamingapp.fragment.dummy;

/**
 * One message of a conversation in ChatFragment. isRemove marks it for removal in delete mode.
 */
public class ChatMessage {

    private String content;
    private boolean isMine;
    private boolean isImage;
    private boolean isRemove;

    /**
     * isRemove always starts false, so a new message is never already marked for deletion.
     */
    public ChatMessage(String content, boolean isMine, boolean isImage) {
        this.content = content;
        this.isMine = isMine;
        this.isImage = isImage;
        this.isRemove = false;
    }

    public String getContent() {
        return content;
    }

    public boolean isMine() {
        return isMine;
    }

    public boolean isImage() {
        return isImage;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }
}
