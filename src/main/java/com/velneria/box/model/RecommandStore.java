/*
 * Bean for one recommended store entry: its own id, the merchant id and merchant group id, a
 * remark, a recommendation image and a path. All six fields are Strings with plain getters and
 * setters, and each starts null.
 */
package com.velneria.box.model;

public class RecommandStore {
    private String id;
    /**
     * businesserId and businesserGroupId are separate strings; this class does not check that they
     * belong together.
     */
    private String businesserId;
    private String recommendRemark;
    private String recommendImage;
    private String businesserGroupId;
    /**
     * path is separate from recommendImage; neither setter touches the other field.
     */
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecommendRemark() {
        return recommendRemark;
    }

    public void setRecommendRemark(String recommendRemark) {
        this.recommendRemark = recommendRemark;
    }

    public String getRecommendImage() {
        return recommendImage;
    }

    public void setRecommendImage(String recommendImage) {
        this.recommendImage = recommendImage;
    }

    public String getBusinesserId() {
        return businesserId;
    }

    public void setBusinesserId(String businesserId) {
        this.businesserId = businesserId;
    }

    public String getBusinesserGroupId() {
        return businesserGroupId;
    }

    public void setBusinesserGroupId(String businesserGroupId) {
        this.businesserGroupId = businesserGroupId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
