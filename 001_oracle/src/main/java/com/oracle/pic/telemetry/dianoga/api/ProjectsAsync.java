package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Project;

import java.util.function.Consumer;

/**
 * Non-blocking counterpart of Projects. Each result goes to onSuccess or onError instead of being
 * returned, and the instance must still be closed by its owner.
 */
public interface ProjectsAsync extends AutoCloseable {
    
    /**
     * GET for all projects in the system that match filters.
     * The returned list is paginated.
     */
    void projectsFilteredGetAsync(
        Integer limit,
        String page,
        String filter,
        Consumer<Page<Project>> onSuccess,
        Consumer<Throwable> onError);

    /**
     * Same query as projectsFilteredGetAsync, with the page wrapped in WithHeaders before it
     * reaches onSuccess.
     */
    void projectsFilteredGetWithHeadersAsync(
        Integer limit,
        String page,
        String filter,
        Consumer<WithHeaders<Page<Project>>> onSuccess,
        Consumer<Throwable> onError);    
        
    /**
     * GET for all projects in the system.
     * The returned list is paginated.
     */
    void projectsGetAsync(
        Integer limit,
        String page,
        Consumer<Page<Project>> onSuccess,
        Consumer<Throwable> onError);

    /**
     * Same query as projectsGetAsync, with the page wrapped in WithHeaders.
     */
    void projectsGetWithHeadersAsync(
        Integer limit,
        String page,
        Consumer<WithHeaders<Page<Project>>> onSuccess,
        Consumer<Throwable> onError);    
        
    /**
     * GET for a specific project.
     */
    void projectsProjectGetAsync(
        String projectId,
        Consumer<Project> onSuccess,
        Consumer<Throwable> onError);

    /**
     * Same lookup as projectsProjectGetAsync, with the project wrapped in WithHeaders.
     */
    void projectsProjectGetWithHeadersAsync(
        String projectId,
        Consumer<WithHeaders<Project>> onSuccess,
        Consumer<Throwable> onError);    
}
