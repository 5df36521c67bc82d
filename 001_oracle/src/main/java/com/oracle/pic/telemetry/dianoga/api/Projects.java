package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Project;

/**
 * Blocking read access to projects. As an AutoCloseable, it should be closed by its owner or used
 * in try-with-resources.
 */
public interface Projects extends AutoCloseable {

    /**
     * GET for all projects in the system that match filters.
     * The returned list is paginated.
     */
    Page<Project> projectsFilteredGet(
        Integer limit,
        String page,
        String filter);
    
    /**
     * Same query as projectsFilteredGet, with the page wrapped in WithHeaders.
     */
    WithHeaders<Page<Project>> projectsFilteredGetWithHeaders(
        Integer limit,
        String page,
        String filter);

    /**
     * GET for all projects in the system.
     * The returned list is paginated.
     */
    Page<Project> projectsGet(
        Integer limit,
        String page);
    
    /**
     * Same query as projectsGet, with the page wrapped in WithHeaders.
     */
    WithHeaders<Page<Project>> projectsGetWithHeaders(
        Integer limit,
        String page);

    /**
     * GET for a specific project.
     */
    Project projectsProjectGet(
        String projectId);
    
    /**
     * Same lookup as projectsProjectGet, with the project wrapped in WithHeaders.
     */
    WithHeaders<Project> projectsProjectGetWithHeaders(
        String projectId);
}
