/*
 * Defines the catalogue of identity-service error codes as constants on an interface, each built
 * from a code string and a default message. A Fault is constructed from one of these constants by
 * calling getCode and getMessage, the exception classes keep such a Fault in a static field, and
 * ApiExceptionMapper writes the fault's code into every response it renders, while the message is
 * shown only for client and throttling errors.
 */
package com.oracle.pic.identity.common.error;

public interface ErrorCode {
    /**
     * Read by the Fault(ErrorCode) constructor as the fault's code, which must be non-empty or
     * Fault's precondition throws IllegalArgumentException.
     */
    String getCode();
    /**
     * Read by Fault as the default message; it must also be non-empty, and ApiException.getMessage
     * falls back to it when an exception has neither its own message nor a cause message.
     */
    String getMessage();

    /**
     * Interface fields are implicitly public static final, so these constants are created once
     * when ErrorCode is initialised and shared by every Fault built from them. InvalidParameter
     * backs BadArgumentException, which pairs it with HTTP 400.
     */
    ErrorCode InvalidParameter = new ErrorCodeImpl("InvalidParameter", "Invalid parameter");
    ErrorCode MissingParameter = new ErrorCodeImpl("MissingParameter", "Missing parameter");
    /**
     * Reuses ErrorMessage.SERVER_ERROR, the same text ApiExceptionMapper sends for server-side and
     * unexpected exceptions, so a fault built from this code reads the same whether its own
     * message or the mapper's generic one is shown.
     */
    ErrorCode InternalServerError = new ErrorCodeImpl("InternalServerError", ErrorMessage.SERVER_ERROR);


    /**
     * Conflict codes such as this one, EntityAlreadyExists, CredentialAlreadyExists and
     * GroupAlreadyExists are paired with HTTP 409 by their exception classes.
     */
    ErrorCode CompartmentAlreadyExists = new ErrorCodeImpl(
            "CompartmentAlreadyExists", "Compartment already exists");
    ErrorCode EntityAlreadyExists = new ErrorCodeImpl(
            "EntityAlreadyExists", "Entity already exists");
    /**
     * Backs CompartmentNotEmptyException, which also answers with 409 because the delete is
     * refused while the compartment still holds entities.
     */
    ErrorCode CompartmentNotEmpty = new ErrorCodeImpl(
            "CompartmentNotEmpty", "A compartment containing entities cannot be deleted");
    /**
     * Not-found codes such as this one, CredentialNotFound, EntityNotFound and
     * GroupMembershipNotFound are paired with HTTP 404 by their exception classes; their default
     * text is replaced by an id-bearing message when the exception is built through a fromId
     * factory.
     */
    ErrorCode CompartmentNotFound = new ErrorCodeImpl(
            "CompartmentNotFound", "Compartment not found");
    ErrorCode CredentialAlreadyExists = new ErrorCodeImpl(
            "CredentialAlreadyExists", "Credential already exists");
    ErrorCode CredentialNotFound = new ErrorCodeImpl(
            "CredentialNotFound", "Credential not found");
    ErrorCode EntityNotFound = new ErrorCodeImpl(
            "EntityNotFound", "Entity not found");
    ErrorCode GroupAlreadyExists = new ErrorCodeImpl(
            "GroupAlreadyExists", "Group already exists");
    ErrorCode GroupMembershipNotFound = new ErrorCodeImpl(
            "GroupMembershipNotFound", "Group membership not found");
    ErrorCode GroupNotEmpty = new ErrorCodeImpl(
            "GroupNotEmpty", "A group containing users cannot be deleted");
    ErrorCode GroupNotFound = new ErrorCodeImpl(
            "GroupNotFound", "Group not found");
    ErrorCode GroupOrUserNotFound = new ErrorCodeImpl(
            "GroupOrUserNotFound", "Group or user not found");
    ErrorCode InvalidKey = new ErrorCodeImpl(
            "InvalidKey", "Invalid key");
    /**
     * The message names the accepted range, a positive integer, so a limit of 0 or any negative
     * value falls outside it.
     */
    ErrorCode InvalidPaginationLimit = new ErrorCodeImpl(
            "InvalidPaginationLimit", "Pagination limit must be a positive integer");
    ErrorCode InvalidPaginationToken = new ErrorCodeImpl(
            "InvalidPaginationToken", "Pagination token is invalid");
    /**
     * The default message is joined from two string literals and states the full password rule,
     * since it is the text getMessage returns when no more specific message is given.
     */
    ErrorCode InvalidPassword = new ErrorCodeImpl(
            "InvalidPassword", "Must be at least 12 characters long and include at least one lowercase character, " +
            "uppercase character, number, and symbol. Cannot be same as the user name.");
    ErrorCode KeyAlreadyExists = new ErrorCodeImpl(
            "KeyAlreadyExists", "Key already exists");
    ErrorCode KeyNotFound = new ErrorCodeImpl(
            "KeyNotFound", "Key not found");
    ErrorCode NotImplemented = new ErrorCodeImpl(
            "NotImplemented", "This operation is not implemented at this time");
    ErrorCode NotAllowed = new ErrorCodeImpl(
            "NotAllowed", "Operation not allowed");
    ErrorCode PolicyAlreadyExists = new ErrorCodeImpl(
            "PolicyAlreadyExists", "Policy already exists");
    ErrorCode PolicyAttachmentAlreadyExists = new ErrorCodeImpl(
            "PolicyAttachmentAlreadyExists", "Policy attachment already exists");
    ErrorCode PolicyAttachmentNotFound = new ErrorCodeImpl(
            "PolicyAttachmentNotFound", "Policy attachment not found");
    /**
     * Differs from PolicyNotFound: the message describes a policy that exists but still has at
     * least one attachment.
     */
    ErrorCode PolicyIsAttached = new ErrorCodeImpl(
            "PolicyIsAttached", "Policy has at least one attachment");
    ErrorCode PolicyNotFound = new ErrorCodeImpl(
            "PolicyNotFound", "Policy not found");
    ErrorCode PolicyOrResourceNotFound = new ErrorCodeImpl(
            "PolicyOrResourceNotFound", "Policy or resource not found");
    /**
     * This code and RelationshipNotFound describe user-to-group membership rather than a stored
     * resource, as their messages show: one for a user already in the group, one for a user not in
     * it.
     */
    ErrorCode RelationshipAlreadyExists = new ErrorCodeImpl(
            "RelationshipAlreadyExists", "User is already in the group");
    ErrorCode RelationshipNotFound = new ErrorCodeImpl(
            "RelationshipNotFound", "User is not in the group");
    ErrorCode RoleAlreadyExists = new ErrorCodeImpl(
            "RoleAlreadyExists", "Role already exists");
    ErrorCode RoleNotEmpty = new ErrorCodeImpl(
            "RoleNotEmpty", "A role assigned to one or more entities cannot be deleted");
    ErrorCode RoleNotFound = new ErrorCodeImpl(
            "RoleNotFound", "Role not found");
    ErrorCode RoleOrGroupNotFound = new ErrorCodeImpl(
            "RoleOrGroupNotFound", "Role or group not found");
    ErrorCode RoleOrUserNotFound = new ErrorCodeImpl(
            "RoleOrUserNotFound", "Role or user not found");
    ErrorCode ServiceNotFound = new ErrorCodeImpl(
            "ServiceNotFound", "Service not found");
    ErrorCode TagDefinitionAlreadyExists = new ErrorCodeImpl(
            "TagDefinitionAlreadyExists", "Tag definition already exists in tag namespace");
    ErrorCode TagDefinitionNotFound = new ErrorCodeImpl(
            "TagDefinitionNotFound", "Tag definition not found in tag namespace");
    ErrorCode TagNamespaceAlreadyExists = new ErrorCodeImpl(
            "TagNamespaceAlreadyExists", "Tag namespace already exists in tenant");
    ErrorCode TagNamespaceNotFound = new ErrorCodeImpl(
            "TagNamespaceNotFound", "Tag namespace not found in tenant");
    ErrorCode TagRuleAlreadyExists = new ErrorCodeImpl(
            "TagRuleAlreadyExists", "Tag rule already exists in tenant");
    ErrorCode TagRuleNotFound = new ErrorCodeImpl(
            "TagRuleNotFound", "Tag rule not found in tenant");
    ErrorCode InvalidTagRule = new ErrorCodeImpl(
            "InvalidTagRule", "Tag rule statement violates tag rules syntax");
    ErrorCode TagRuleConflict = new ErrorCodeImpl(
            "TagRuleConflict", "Tag rule conflicts with existing rules");
    ErrorCode TenantAlreadyExists = new ErrorCodeImpl(
            "TenantAlreadyExists", "Tenant already exists");
    ErrorCode TenantCapacityExceeded = new ErrorCodeImpl(
            "TenantCapacityExceeded", "Tenant capacity exceeded");
    ErrorCode TenantNotEmpty = new ErrorCodeImpl(
            "TenantNotEmpty", "A tenant containing entities cannot be deleted");
    ErrorCode TenantNotFound = new ErrorCodeImpl(
            "TenantNotFound", "Tenant not found");
    ErrorCode NoEtagMatch = new ErrorCodeImpl(
            "NoEtagMatch", "Etag is outdated");
    ErrorCode ApiKeyLimitExceeded = new ErrorCodeImpl(
            "ApiKeyLimitExceeded", "Api key limit has exceeded");
    ErrorCode UserAlreadyExists = new ErrorCodeImpl(
            "UserAlreadyExists", "User already exists");
    ErrorCode UserBlocked = new ErrorCodeImpl(
            "UserBlocked", "User is blocked");
    ErrorCode UserCapacityExceeded = new ErrorCodeImpl(
            "UserCapacityExceeded", "User capacity exceeded");
    ErrorCode UserDisabled = new ErrorCodeImpl(
            "UserDisabled", "User is disabled");
    ErrorCode UserNotEmpty = new ErrorCodeImpl(
            "UserNotEmpty", "A user in at least one group cannot be deleted");
    ErrorCode UserNotFound = new ErrorCodeImpl(
            "UserNotFound", "User not found");
    ErrorCode MfaNotFound = new ErrorCodeImpl(
            "MfaNotFound", "MFA not found");
    ErrorCode NotAuthorizedOrNotFound = new ErrorCodeImpl(
            "NotAuthorizedOrNotFound", "Authorization failed or requested resource not found");
    ErrorCode NotAuthorized = new ErrorCodeImpl(
            "NotAuthorized", "Authorization failed");
    ErrorCode IdentityProviderNotFound = new ErrorCodeImpl(
            "IdentityProviderNotFound", "Identity provider not found");
    ErrorCode IdentityProviderAlreadyExists = new ErrorCodeImpl(
            "IdentityProviderAlreadyExists", "Identity provider already exists");
    ErrorCode IdentityProviderNotEmpty = new ErrorCodeImpl(
            "IdentityProviderNotEmpty", "An identity provider containing group mapping cannot be deleted");
    ErrorCode IdpGroupMappingNotFound = new ErrorCodeImpl(
            "IdpGroupMappingNotFound", "Identity provider group mapping not found");
    ErrorCode IdpGroupMappingAlreadyExists = new ErrorCodeImpl(
            "IdpGroupMappingAlreadyExists", "Identity provider group mapping already exists");
    ErrorCode InvalidSAMLMetadata = new ErrorCodeImpl(
            "InvalidSAMLMetadata", "Invalid SAML metadata");
    ErrorCode RelatedResourceNotAuthorizedOrNotFound = new ErrorCodeImpl(
            "RelatedResourceNotAuthorizedOrNotFound", "Related resource not authorized or not found");
    ErrorCode UsageTagDefinitionAlreadyExists = new ErrorCodeImpl(
            "UsageTagDefinitionAlreadyExists", "Usage Tag definition already exists");
    ErrorCode UsageTagDefinitionNotFound = new ErrorCodeImpl(
            "UsageTagDefinitionNotFound", "Usage Tag definition not found");
    ErrorCode TagCounterAlreadyExists = new ErrorCodeImpl(
            "TagCounterAlreadyExists", "Tag counter already exists for the tenant");
    ErrorCode TagCounterNotFound = new ErrorCodeImpl(
            "TagCounterNotFound", "Tag counter not found for the tenant");
    /**
     * When a TooManyRequestsException carries a fault built from this code and has no message of
     * its own, ApiExceptionMapper's 429 response shows this text.
     */
    ErrorCode TooManyRequests = new ErrorCodeImpl(
            "TooManyRequests", "Tenant has been throttled. Too Many Requests");
}
