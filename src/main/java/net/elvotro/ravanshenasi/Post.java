/*
 * Holds one post's image resource id, title and description, all fixed by the constructor; postId
 * is the only mutable field and stays 0 until setPostId is called.
 */
package net.elvotro.ravanshenasi;

public class Post {
    private int imageRes;
    private String title;
    private String description;
    private int postId;

    public Post(int imageRes, String title, String description) {
        this.imageRes = imageRes;
        this.title = title;
        this.description = description;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
