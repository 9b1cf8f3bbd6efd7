/*
 * A special that Gson fills and that has no setters. SpecialsDetails shows the title, amount and
 * description as text. It loads the picture only when image_name is non-null, appending the name
 * to image_path.
 */
package com.brisalin.client.model.specials;

import com.google.gson.annotations.SerializedName;

public class Special {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("amount")
    private String amount;
    @SerializedName("description")
    private String description;
    @SerializedName("image_name")
    private String imageName;
    @SerializedName("image_path")
    private String imagePath;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }
}
