/*
 * Pairs a fetched resource with the entity tag that came with it, both fixed at construction.
 */
package com.alviria.topfanz.engage;

public class Response<R> {

    private final R resource;
    private final String entityTag;

    public Response(R resource, String entityTag) {
        this.resource = resource;
        this.entityTag = entityTag;
    }

    public R getResource() {
        return resource;
    }

    public String getEntityTag() {
        return entityTag;
    }
}
