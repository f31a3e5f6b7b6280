/*
 * Client for a server-side address book: each public method builds a JSON request through
 * AddressbookRequests with the stored account number and app user, sends it to the stored server
 * through one shared NetworkAdapter, logs both sides, and passes the reply to a private parser.
 * Every parser first checks "message-type" and then maps "message-body" into model objects.
 * Contact objects all go through getAddress, and the add, remove and label calls read their reply
 * through processCommonJSONResponse. An instance comes only from getInstance, and its settings
 * stay fixed until clearInstance. The static formatName builds a display name from the app user's
 * name mode.
 */
package com.fenranex.aconyx.mcf.addressbook;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressbookAdapter
{
    public static final int USER_OFFLINE = 0;

    public static final int USER_AVAILABLE = 1;

    public static final int USER_AVAILABLE_ON_MSG_ONLY = 2;

    public static final int USER_NOT_AVAILABLE = 3;

    public static final int USER_CLIENT_WEB = 1;

    public static final int USER_CLIENT_MOBILE = 2;
    
    /**
     * Error code on every AddressbookException thrown here: when a reply's status is not
     * "success", and when a contact-detail reply has no contact object.
     */
    public static final int ERROR_SERVER_REQUEST_FAIL = 111;

    /**
     * Lazily created shared instance. getInstance and clearInstance are both static synchronized,
     * so they lock the same class monitor and two threads cannot each build an instance.
     */
    private static AddressbookAdapter              sAddressbookAdapterInstance = null;

    /**
     * The request target passed to executeJSONRequest on every call. Together with mAccountNo and
     * mAppUser it is set only in the constructor, so switching server, account or user means
     * calling clearInstance and then getInstance again.
     */
    private  String                           mServer                     = null;

    /**
     * Account number passed as the first argument to every AddressbookRequests builder.
     */
    private  String                           mAccountNo                  = null;

    /**
     * App user passed as the second argument to every AddressbookRequests builder.
     */
    private  String                           mAppUser                    = null;

    /**
     * Built once in the constructor with CONNECTION_TIMEOUT and reused by every request method, so
     * all calls share its configuration.
     */
    private final NetworkAdapter             mNetworkAdapter;

    /**
     * Given to the NetworkAdapter constructor only once. REQUEST_TIMEOUT below is passed
     * separately with each executeJSONRequest call.
     */
    private static final int                       CONNECTION_TIMEOUT          = 5000;

    private static final int                       REQUEST_TIMEOUT			  = 20000;
    
    protected static final int                 MC_USER                     = 0;

    protected static final int                 CALL_FORWARD_NONE             = 0;

    /**
     * Private so that instances come only through getInstance.
     */
    private AddressbookAdapter(String server, String accountNo, String appUser)
    {
        mServer = server;
        mAccountNo = accountNo;
        mAppUser = appUser;
        mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
    }

    /**
     * Returns the shared instance and creates it on the first call. Later calls return the
     * existing object and ignore their arguments: after getInstance("a", ...), a call to
     * getInstance("b", ...) still sends to "a" until clearInstance runs.
     */
    public synchronized static AddressbookAdapter getInstance(String server,
            String accountNo, String appUser)
    {
        if (sAddressbookAdapterInstance == null)
        {
            sAddressbookAdapterInstance = new AddressbookAdapter(server,
                    accountNo, appUser);
        }

        return sAddressbookAdapterInstance;
    }

    /**
     * Drops the shared reference so the next getInstance builds a new instance from its arguments.
     * Callers that still hold the old object keep using its old server, account and user.
     */
    public synchronized static void clearInstance()
    {
        sAddressbookAdapterInstance = null;
    }

    /**
     * Searches server contacts by keyword and filter. It returns null when the network adapter
     * returns no response. Otherwise the parser decides the result: a list, null for an unexpected
     * or malformed reply, or an AddressbookException when the server reports failure.
     */
    public ArrayList<Address> searchServerAddress(String keyword, AddressbookSearchFilter filter)
            throws NetworkException, IOException, AddressbookException
    {
        final JSONObject request = AddressbookRequests.getSearchContactsJSONRequest(mAccountNo, mAppUser, keyword, filter);
        LogAdapter.debug("Search Contact request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("Search Contact response: "
                    + jsonDataResponse.toString());
            LogAdapter.debug("Search Contact response received.");
            return processSearchServerAddressResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Checks in order: message type, then status, then the contact list. optString("status") gives
     * "" when the key is missing, so a reply without a status counts as a failure and throws with
     * its status-reason, or "" if that is missing too. AddressbookException is not a
     * JSONException, so it passes the catch and reaches the caller. A missing "message-type" makes
     * getString throw, and that error is logged and null is returned.
     */
    private ArrayList<Address> processSearchServerAddressResponse(
            JSONObject jsonDataResponse) throws AddressbookException
    {
        try
        {
            final String messageType = jsonDataResponse.getString("message-type");
            if (messageType != null
                    && messageType.equals("search_address_book_response"))
            {
                if (!jsonDataResponse.getJSONObject("message-body")
                        .optString("status").equals("success"))
                {
                    final String statusReason = jsonDataResponse.getJSONObject("message-body")
                            .optString("status-reason");
                    throw new AddressbookException(ERROR_SERVER_REQUEST_FAIL, statusReason);
                }
                
                return getAddressListFromJSONResponse(jsonDataResponse);
            }

        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processSearchServerAddressResponse", exception);
        }

        return null;
    }

    /**
     * Shared by the search, personal address book and contact-status parsers. It builds one
     * Address per element of message-body."contact-detail" through getAddress. A JSONException on
     * any element propagates, so the calling parser logs it and returns null rather than a partial
     * list. An empty array yields an empty list.
     */
    private ArrayList<Address> getAddressListFromJSONResponse(
            JSONObject jsonDataResponse) throws JSONException
    {
        final ArrayList<Address> addressList = new ArrayList<Address>();
        final JSONArray contactArray = jsonDataResponse.getJSONObject(
                "message-body").getJSONArray("contact-detail");
        for (int i = 0; i < contactArray.length(); i++)
        {
            addressList.add(getAddress(contactArray.getJSONObject(i)));
        }
        return addressList;
    }
    
    /**
     * Adds a contact to a personal group. The result comes from processCommonJSONResponse:
     * "success", the server's status-reason, or null. Null also comes back when the network
     * adapter returns no response. The other add and remove methods, setSearchFilter and the label
     * methods follow the same contract.
     */
    public String addPersonalAddressbookUser(String contactId,
            String groupName) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests
                .getAddPersonalAddressbookUserJSONRequest(mAccountNo,
                        mAppUser, contactId, groupName);
        LogAdapter.debug("add Personal Addressbook User request:"
                + request.toString());

        String statusValue = null;
        final JSONObject jsonDataResponse = mNetworkAdapter
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
        if (jsonDataResponse != null)
        {
            LogAdapter.debug("add Personal Addressbook User response:"
                    + jsonDataResponse.toString());
            statusValue = processCommonJSONResponse(jsonDataResponse);
        }
        return statusValue;
    }

    /**
     * Creates a personal group. The return value has the same meaning as in
     * addPersonalAddressbookUser.
     */
    public String addPersonalAddressbookGroup(String groupName,
            String groupId, String ownerUserName) throws NetworkException,
            IOException
    {
        final JSONObject request = AddressbookRequests
                .getAddPersonalAddressbookGroupJSONRequest(mAccountNo,
                        mAppUser, groupName, groupId, ownerUserName);
        LogAdapter.debug("add Personal Addressbook Group request:"
                + request.toString());

        String statusValue = null;
        final JSONObject jsonDataResponse = mNetworkAdapter
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
        if (jsonDataResponse != null)
        {
            LogAdapter.debug("add Personal Addressbook Group response:"
                    + jsonDataResponse.toString());
            statusValue = processCommonJSONResponse(jsonDataResponse);;
        }
        return statusValue;
    }

    /**
     * Removes a contact from a personal group. The return value has the same meaning as in
     * addPersonalAddressbookUser.
     */
    public String removePersonalAddressbookUser(String contactId,
            String groupName) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests
                .getRemovePersonalAddressbookUserJSONRequest(mAccountNo,
                        mAppUser, contactId, groupName);
        LogAdapter.debug("remove Personal Addressbook User request:"
                + request.toString());

        String statusValue = null;
        final JSONObject jsonDataResponse = mNetworkAdapter
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
        if (jsonDataResponse != null)
        {
            LogAdapter.debug("remove Personal Addressbook User response:"
                    + jsonDataResponse.toString());
            statusValue = processCommonJSONResponse(jsonDataResponse);;
        }
        return statusValue;
    }

    /**
     * Removes a personal group, identified by name, id and owner. The return value has the same
     * meaning as in addPersonalAddressbookUser.
     */
    public String removePersonalAddressbookGroup(String groupName,
            String groupId, String ownerUserName) throws NetworkException,
            IOException
    {
        final JSONObject request = AddressbookRequests
                .getRemovePersonalAddressbookGroupJSONRequest(mAccountNo,
                        mAppUser, groupName, groupId, ownerUserName);
        LogAdapter.debug("remove Personal Addressbook group request:"
                + request.toString());

        String statusValue = null;
        final JSONObject jsonDataResponse = mNetworkAdapter
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
        if (jsonDataResponse != null)
        {
            LogAdapter.debug("remove Personal Addressbook group response:"
                    + jsonDataResponse.toString());
            statusValue = processCommonJSONResponse(jsonDataResponse);;
        }
        return statusValue;
    }

    /**
     * Fetches the departments for a location. It returns null when there is no response, and
     * otherwise returns whatever the parser yields.
     */
    public ArrayList<Department> getDepartmentList(String locationId) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.getDepartmentListJSONRequest(mAccountNo, mAppUser, locationId);
        LogAdapter.debug("get dept list request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("get dept list response: " + jsonDataResponse.toString());
            return processDepartmentListJSONResponse(jsonDataResponse);
        }
        
        return null;
    }

    /**
     * Returns null unless the message type matches. The list is assigned before the loop, so if
     * element i fails to parse, the logged error leaves the entries before i in the returned list:
     * with three elements and a bad third, two departments come back. A missing "id" becomes 0 and
     * a missing string becomes "", as optInt and optString give.
     */
    private ArrayList<Department> processDepartmentListJSONResponse(JSONObject jsonDataResponse)
    {
        ArrayList<Department> departmentList = null;
        try
        {
            final String messageType = jsonDataResponse.getString("message-type");
            if (messageType != null
                    && messageType.equals("get_department_list_response"))
            {
                final JSONArray deptArray = jsonDataResponse.getJSONObject(
                        "message-body").getJSONArray("department-list");
                departmentList = new ArrayList<Department>(deptArray.length());
                for (int i = 0; i < deptArray.length(); i++)
                {
                    final JSONObject depObj = deptArray.getJSONObject(i);
                    final Department department = new Department(
                            depObj.optInt("id"), 
                            depObj.optString("departmentCode"), 
                            depObj.optString("departmentName"), 
                            depObj.optString("description"), 
                            depObj.optString("locationId"));
                    departmentList.add(department);
                }
            }

        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processDepartmentListJSONResponse", exception);
        }

        return departmentList;
    }

    /**
     * Fetches the practices for a location. It returns null when there is no response.
     */
    public ArrayList<ContactPractice> getPracticeList(String locationId)
            throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.getPracticeListJSONRequest(mAccountNo, mAppUser, locationId);
        LogAdapter.debug("get practice list request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("get practice list response: " + jsonDataResponse.toString());
            return processPracticeListJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * The expected message type uses hyphens ("get-practice-list-response"), while the department
     * and location replies use underscores. Each string must match the server exactly or the
     * method returns null. As with departments, a failure partway through the loop returns the
     * practices read so far.
     */
    private ArrayList<ContactPractice> processPracticeListJSONResponse(JSONObject jsonDataResponse)
    {
        ArrayList<ContactPractice> practiceList = null;
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");
            if (messageType != null
                    && messageType.equals("get-practice-list-response"))
            {
                final JSONArray practiceArray = jsonDataResponse
                        .getJSONObject("message-body").getJSONArray(
                                "practice");
                practiceList = new ArrayList<ContactPractice>(
                        practiceArray.length());
                for (int i = 0; i < practiceArray.length(); i++)
                {
                    final JSONObject pracObj = practiceArray.getJSONObject(i);
                    final ContactPractice practice = new ContactPractice(
                            pracObj.optInt("practice-id"),
                            pracObj.optString("practice-name"));
                    practiceList.add(practice);
                }
            }

        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processPracticeListJSONResponse", exception);
        }
        return practiceList;
    }

    /**
     * Fetches the locations for a department. It returns null when there is no response.
     */
    public ArrayList<Location> getLocationList(String departmentId)
            throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.getLocationListJSONRequest(mAccountNo, mAppUser, departmentId);
        LogAdapter.debug("get location list request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("get location list response: " + jsonDataResponse.toString());
            return processLocationListJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Reads each "location-list" element into a Location, with all three fields as strings (""
     * when missing). It returns null for another message type, and a partial list if an element
     * fails partway through the loop.
     */
    private ArrayList<Location> processLocationListJSONResponse(JSONObject jsonDataResponse)
    {
        ArrayList<Location> locationList = null;
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");
            if (messageType != null
                    && messageType
                            .equals("get_location_list_response"))
            {
                final JSONArray locationArray = jsonDataResponse
                        .getJSONObject("message-body").getJSONArray(
                                "location-list");
                locationList = new ArrayList<Location>(
                        locationArray.length());
                for (int i = 0; i < locationArray.length(); i++)
                {
                    final JSONObject pracObj = locationArray
                            .getJSONObject(i);
                    final Location location = new Location(
                            pracObj.optString("locationId"),
                            pracObj.optString("locationCode"),
                            pracObj.optString("locationName"));
                    locationList.add(location);
                }
            }

        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processLocationListJSONResponse", exception);
        }
        return locationList;
    }

    /**
     * Fetches the contact labels for a group id. It returns null when there is no response.
     */
    public ArrayList<ContactLabel> getLabelList(String groupId)
            throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.getLabelListJSONRequest(mAccountNo, mAppUser, groupId);
        LogAdapter.debug("get lable list request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("get lable list response: " + jsonDataResponse.toString());
            return processLabelListJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Uses the same per-label keys ("label-name", "label-id", "label-color-id") that getAddress
     * reads from a contact's "label-list". A missing id or color becomes 0.
     */
    private ArrayList<ContactLabel> processLabelListJSONResponse(
            JSONObject jsonDataResponse)
    {
        ArrayList<ContactLabel> labelList = null;
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");
            if (messageType != null
                    && messageType.equals("label-list-response"))
            {
                final JSONArray labelArray = jsonDataResponse
                        .getJSONObject("message-body").getJSONArray(
                                "label-list");
                labelList = new ArrayList<ContactLabel>(
                        labelArray.length());
                for (int i = 0; i < labelArray.length(); i++)
                {
                    final JSONObject pracObj = labelArray.getJSONObject(i);
                    final ContactLabel contactLabel = new ContactLabel(
                            pracObj.optString("label-name"),
                            pracObj.optInt("label-id"),
                            pracObj.optInt("label-color-id"));
                    labelList.add(contactLabel);
                }
            }

        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processLocationListJSONResponse", exception);
        }
        return labelList;
    }

    /**
     * Fetches the saved search filter for a group id. It returns null only when there is no
     * response, because the parser always returns a filter object.
     */
    public AddressbookSearchFilter getSearchFilter(String groupId) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.getSearchFilterJSONRequest(mAccountNo, mAppUser, groupId);
        LogAdapter.debug("get searchFilter request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("get searchFilter response: " + jsonDataResponse.toString());
            return processSearchFilterJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Never returns null. A reply with another message type, or any JSON error, gives back the
     * freshly constructed filter with the constructor's own defaults. The six setters run only
     * after all three arrays are parsed. If, say, "label-filter" is missing, getJSONArray throws
     * first, and none of the values is applied, not even the three scalars already read.
     */
    private AddressbookSearchFilter processSearchFilterJSONResponse(JSONObject jsonDataResponse)
    {
        final AddressbookSearchFilter filter = new AddressbookSearchFilter();
        
        try
        {
            final String messageType = jsonDataResponse.getString("message-type");
            if (messageType != null
                    && messageType.equals("get-contact-filter-response"))
            {
                final JSONObject jsonObject = jsonDataResponse.getJSONObject("message-body");
                final int onCallFilter = jsonObject.optInt("oncall-filter");
                final int availabilityFilter = jsonObject.optInt("available-filter");
                final int phoneFilter = jsonObject.optInt("phonebook-filter");
                
                final JSONArray departmentFilterArray = jsonObject.getJSONArray("dept-filter");
                // Each array element is copied through optInt, so an element that is not a number
                // is stored as 0. An empty array gives a zero-length int array, not null.
                final int[] departmentFilterList = new int[departmentFilterArray.length()];
                for (int i = 0; i < departmentFilterArray.length(); i++)
                {
                    departmentFilterList[i] = departmentFilterArray.optInt(i);
                }
                
                final JSONArray practiceFilterArray = jsonObject.getJSONArray("practice-filter");
                final int[] practiceFilterList = new int[practiceFilterArray.length()];
                for (int i = 0; i < practiceFilterArray.length(); i++)
                {
                    practiceFilterList[i] = practiceFilterArray.optInt(i);
                }
                
                final JSONArray labelFilterArray = jsonObject.getJSONArray("label-filter");
                final int[] labelFilterList = new int[labelFilterArray.length()];
                for (int i = 0; i < labelFilterArray.length(); i++)
                {
                    labelFilterList[i] = labelFilterArray.optInt(i);
                }
                
                filter.setOnCallOnly(onCallFilter);
                filter.setAvailableOnly(availabilityFilter);
                filter.setPracticeIds(practiceFilterList);
                filter.setLabelIds(labelFilterList);
                filter.setDepartmentIds(departmentFilterList);
                filter.setPhoneBook(phoneFilter);
               
                return filter;
            }
        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processLocationListJSONResponse", exception);
        }
        return filter;
    }

    /**
     * Saves a search filter for a user. The result comes from processCommonJSONResponse, or is
     * null when there is no response.
     */
    public String setSearchFilter(String userId, AddressbookSearchFilter filter) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.setSearchFilterJSONRequest(mAccountNo, mAppUser, userId, filter);
        LogAdapter.debug("set searchFilter request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("set searchFilter response: " + jsonDataResponse.toString());
            return processCommonJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Attaches a label id to a user within a group. The result is the Common-Response status or
     * reason, or null.
     */
    public String setLabelToUser(String userId, int labelId, String groupId) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.setlabelToUserJSONRequest(mAccountNo, mAppUser, userId, labelId, groupId);
        LogAdapter.debug("set labeltoUser request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("set labeltouser response: " + jsonDataResponse.toString());
            return processCommonJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Detaches a label id from a user within a group. The result is the Common-Response status or
     * reason, or null.
     */
    public String removeLabelToUser(String userId, int labelId, String groupId) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.removeLabelFromUserJSONRequest(mAccountNo, mAppUser, userId, labelId, groupId);
        LogAdapter.debug("remove labelfromUser request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("remove labelfromUser response: " + jsonDataResponse.toString());
            return processCommonJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Asks the server to create the given label for a user. The result is the Common-Response
     * status or reason, or null.
     */
    public String createLabel(String userId, ContactLabel label) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.cateLabelJSONRequest(mAccountNo, mAppUser, userId, label);
        LogAdapter.debug("craete label request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("create label response: " + jsonDataResponse.toString());
            return processCommonJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Asks the server to delete the given label for a user. The result is the Common-Response
     * status or reason, or null.
     */
    public String deleteLabel(String userId, ContactLabel label) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.deleteLabelJSONRequest(mAccountNo, mAppUser, userId, label);
        LogAdapter.debug("delete label request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("delete label response: " + jsonDataResponse.toString());
            return processCommonJSONResponse(jsonDataResponse);
        }

        return null;
    }

    /**
     * Works like the search parser except for the expected message type. A non-success status
     * throws AddressbookException with the server's reason, and a wrong type or a JSON error
     * returns null.
     */
    private ArrayList<Address> processGetPersonalAddressbookResponse(
            JSONObject jsonDataResponse) throws AddressbookException
    {
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");
            if (messageType != null
                    && messageType
                            .equals("get_personal_address_book_response"))
            {
                if (!jsonDataResponse.getJSONObject("message-body")
                        .optString("status").equals("success"))
                {
                    final String statusReason = jsonDataResponse.getJSONObject("message-body")
                            .optString("status-reason");
                    throw new AddressbookException(ERROR_SERVER_REQUEST_FAIL, statusReason);
                }
                return getAddressListFromJSONResponse(jsonDataResponse);
            }
        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processGetPersonalAddressbookResponse", exception);
        }

        return null;
    }
    
    /**
     * Parses a contact-status reply the same way: a status check first, then the shared
     * contact-list reader. The contact objects go through getAddress, so the Address objects carry
     * the status fields that getAddress sets.
     */
    private ArrayList<Address> processGetContactStatusResponse(JSONObject jsonDataResponse) throws AddressbookException
    {
        try
        {
            final String messageType = jsonDataResponse.getString("message-type");
            if (messageType != null
                    && messageType.equals("get-contact-status-response"))
            {
                if (!jsonDataResponse.getJSONObject("message-body")
                        .optString("status").equals("success"))
                {
                    final String statusReason = jsonDataResponse.getJSONObject("message-body")
                            .optString("status-reason");
                    throw new AddressbookException(ERROR_SERVER_REQUEST_FAIL, statusReason);
                }
                return getAddressListFromJSONResponse(jsonDataResponse);
            }
        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processGetContactStatusResponse", exception);
        }

        return  null;
    }
    
    /**
     * Fetches a user's personal address book. It returns null when there is no response, and may
     * throw AddressbookException from the parser when the server reports failure.
     */
    public ArrayList<Address> getPersonalAddressbook(String userId)
            throws NetworkException, IOException, AddressbookException
    {
        final JSONObject request = AddressbookRequests
                .getPersonalAddressbookJSONRequest(mAccountNo,
                        mAppUser, userId);
        LogAdapter.debug("Personal Addressbook request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter 
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("Personal Addressbook response: "
                    + jsonDataResponse.toString());
            return processGetPersonalAddressbookResponse(jsonDataResponse);
        }

        return null;
    }
    
    /**
     * Requests the current status of the listed user names and parses the reply into Address
     * objects. It returns null when there is no response.
     */
    public ArrayList<Address> getContactStatus(String userId, ArrayList<String> userNames) throws NetworkException, IOException, AddressbookException
    {
        final JSONObject request = AddressbookRequests.getContactStatusJSONRequest(mAccountNo, mAppUser, userId, userNames);
        LogAdapter.debug("Contact status request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter 
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("Contact status response: "
                    + jsonDataResponse.toString());
            return processGetContactStatusResponse(jsonDataResponse);
        }

        return null;
    }
    
    /**
     * Fetches one contact's details and passes the parsed Address to updateUserPresence in local
     * storage before returning it. If storage is unavailable, the stack trace is printed and the
     * address is still returned. A JSONException reaching this level is printed and the method
     * returns null. An AddressbookException from the parser propagates before any storage call.
     */
    public Address getUserDetails(String userName, String contactId) throws NetworkException, IOException, AddressbookException
    {
        try
        {
            final JSONObject request = AddressbookRequests.getUserDetailJSONRequest(mAccountNo, mAppUser, userName, contactId);
            LogAdapter.debug("Search ContactDetail request: " + request.toString());

            final JSONObject jsonDataResponse = mNetworkAdapter 
                    .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

            if (jsonDataResponse != null)
            {
                LogAdapter.debug("Search ContactDetail response: "
                        + jsonDataResponse.toString());
                final Address address = processContactDetailResponse(jsonDataResponse);
                try
                {
                    MobileCare.getMCStorage().updateUserPresence(address);
				}
				catch (UnavailableStorageException e)
				{
					e.printStackTrace();
				}
                return address;
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        
        return null;
        
    }

    /**
     * Expects "contact-detail-response". A status other than "success", including a missing
     * status, throws AddressbookException with the server's reason. JSON errors inside, such as a
     * missing "message-type", are logged under the personal-address-book label and give null.
     */
    private Address processContactDetailResponse(JSONObject jsonDataResponse)
            throws JSONException, AddressbookException
    {
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");

            if (messageType != null
                    && messageType.equals("contact-detail-response"))
            {
                if (!jsonDataResponse.getJSONObject("message-body")
                        .optString("status").equals("success"))
                {
                    final String statusReason = jsonDataResponse.getJSONObject("message-body")
                            .optString("status-reason");
                    throw new AddressbookException(ERROR_SERVER_REQUEST_FAIL,statusReason);
                }
                return getAddressDetailJSONResponse(jsonDataResponse);
            }
        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processGetPersonalAddressbookResponse",
                    exception);
        }

        return null;
      
    }

    /**
     * The contact sits under message-body."Contact-detail" with a capital C. If it is absent, the
     * method throws AddressbookException with the reason "Invalid user". Each "escalation-path"
     * entry becomes a full Address with its "escalation-level" (0 when missing), in array order.
     * setEscalationPath is called only when that array exists.
     */
    private Address getAddressDetailJSONResponse(JSONObject jsonDataResponse)
            throws JSONException, AddressbookException
    {
        final ArrayList<Address> escalationList = new ArrayList<Address>();
        final JSONObject contactDetailObject = jsonDataResponse.optJSONObject("message-body").optJSONObject("Contact-detail");
        if(contactDetailObject == null){
            throw new AddressbookException(ERROR_SERVER_REQUEST_FAIL, "Invalid user");
        }
        final Address address = getAddress(contactDetailObject);
        final JSONArray escalationArray = contactDetailObject.optJSONArray("escalation-path");
        if(null != escalationArray)
        {
            for (int i = 0; i < escalationArray.length(); i++)
            {
                final JSONObject escalationObject = escalationArray.getJSONObject(i);
                final Address escalationAddress = getAddress(escalationObject);
                escalationAddress.setEscalationLabel(escalationObject.optInt("escalation-level"));
                escalationList.add(escalationAddress);
            }
            address.setEscalationPath(escalationList);
        }
        return address;
    }

    /**
     * Maps one contact object to an Address and returns null for a null input. Missing keys fall
     * back to the optString, optInt and optLong defaults: "", 0 and 0L. The label list and the
     * on-call shift list are always set and never null; each is empty when its array is absent.
     */
    private Address getAddress(JSONObject jSonObject) throws JSONException
    {
        if(jSonObject == null){
            return null;
        }

        final ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>();
        final JSONArray labelArray = jSonObject.optJSONArray("label-list");
        if(labelArray!=null)
        {
	        for (int i = 0; i < labelArray.length(); i++)
	        {
	        	// optJSONObject returns null for an element that is not an object. The following
	        	// optString and optInt calls expect an object here.
	        	JSONObject obj = labelArray.optJSONObject(i);
	            labelList.add(new ContactLabel(obj.optString("label-name"),
	            		obj.optInt("label-id"),obj.optInt("label-color-id")));
	        }
        }

        final Address address = new Address();
        address.setUserId(jSonObject.optString("user-name"));
        address.setTitle(jSonObject.optString("title"));
        address.setFirstName(jSonObject.optString("first-name"));
        address.setLastName(jSonObject.optString("last-name"));
        address.setDepartment(jSonObject.optString("department"));
        address.setPractice(jSonObject.optString("practice"));
        address.setRole(jSonObject.optString("role"));
        address.setLocation(jSonObject.optString("location"));
        address.setMCStatus(jSonObject.optInt("mc-status"));
        address.setSipStatus(jSonObject.optInt("sip-status"));
        address.setOnCallStatus(jSonObject.optInt("on-call-status"));
        address.setLoginDeviceType(jSonObject.optInt("login-device"));
        address.setBusyStatusReason(jSonObject.optString("user-status-reason"));
        address.setCoverUserId(jSonObject.optString("cover"));
        address.setPhoneNumber(jSonObject.optString("phone-number"));
        address.setContactType(jSonObject.optString("contact-type"));
        address.setHospitalName(jSonObject.optString("hospital-name"));
        address.setAvtarLastUpdatedTime(jSonObject.optLong("avatar-last-updated-time"));
        address.setClinitianType(jSonObject.optString("clinician-type"));

        // A missing or empty "on-call-shifts" gives an empty list. For ["day","night"] the list
        // holds those two strings in order, and any non-string element is converted through
        // optString.
        final JSONArray onCallShifts = jSonObject.optJSONArray("on-call-shifts");
        ArrayList<String> shiftList;
        if(onCallShifts!=null && onCallShifts.length()!=0)
        {
            shiftList = new ArrayList<String>(onCallShifts.length());
            for (int i = 0; i < onCallShifts.length(); i++)
            {
                shiftList.add(onCallShifts.optString(i));
            }
        }
        else
        {
            shiftList = new ArrayList<String>(0);
        }
        address.setOnCallShifts(shiftList);
        address.setLabelList(labelList);
        
        address.setCallForwardType(jSonObject.optInt("unconditional-call-fwd"));
        // The covering fields are set only when "cover-007" is exactly 1 and a "007-detail" object
        // is present. Otherwise neither setter runs, and the Address keeps whatever its own
        // defaults are.
        boolean issuperuser = jSonObject.optInt("cover-007") == 1 ? true : false;
        JSONObject details007 = jSonObject.optJSONObject("007-detail");
        if(issuperuser && details007!=null)
        {
        	User007 superuser = new User007(details007.optString("user-name"), details007.optString("first-name"), 
        			details007.optString("last-name"), details007.optString("department"));
        	
        	address.setCovering007(issuperuser);
        	address.setUser007(superuser);
        }
        address.setLastActiveTime(jSonObject.optLong("last-active-time"));
        
        return address;
    }

    /**
     * Reads a "Common-Response" reply. {"status":"success"} returns "success", and
     * {"status":"fail","status-reason":"No group"} returns "No group". A failed status with no
     * reason returns "". A wrong message type returns null, and so does a missing "status",
     * because getString throws and the catch leaves statusValue null. Callers therefore test for
     * "success" rather than for null.
     */
    private String processCommonJSONResponse(JSONObject jsonDataResponse)
    {
        String statusValue = null;
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");
            if (messageType != null
                    && messageType.equals("Common-Response"))
            {
                final JSONObject jsonObject = jsonDataResponse
                        .getJSONObject("message-body");
                statusValue = jsonObject.getString("status");
                if (statusValue != null
                        && statusValue.equals("success"))
                {
                	// do nothing
                }
                else
                {
                    statusValue = jsonObject.optString("status-reason");
                }
            }

        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processCommonJSONResponse", exception);
        }
        return statusValue;
    }

    /**
     * Fetches the language list for a user. It returns null when there is no response.
     */
    public ArrayList<Language> getLanguages(String userId) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.getLanguageJSONRequest(mAccountNo, mAppUser, userId);
        LogAdapter.debug("Get language request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter 
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("Get language response: "
                    + jsonDataResponse.toString());
            return processLanguageListJSONResponse(jsonDataResponse);
        }
        return null;
    }

    /**
     * Builds a Language from each "languages" element's id (0 when missing) and name. It returns
     * null for another message type, and a partial list if an element fails partway through the
     * loop.
     */
    private ArrayList<Language> processLanguageListJSONResponse(JSONObject jsonDataResponse)
    {
        ArrayList<Language> languageList = null;
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");
            if (messageType != null
                    && messageType.equals("get-languages-response"))
            {
                final JSONArray languageArray = jsonDataResponse
                        .getJSONObject("message-body").getJSONArray(
                                "languages");
                languageList = new ArrayList<Language>(
                        languageArray.length());
                for (int i = 0; i < languageArray.length(); i++)
                {
                    final JSONObject langObj = languageArray
                            .getJSONObject(i);
                    Language language = new Language(langObj.optInt("language-id"), langObj.optString("language"));
                    languageList.add(language);
                }
            }
        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processLanguageListJSONResponse", exception);
        }
        return languageList;
    
    }

    /**
     * Fetches the specialty list for a user. It returns null when there is no response.
     */
    public ArrayList<Speciality> getSpecialites(String userId) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.getSpecialitesJSONRequest(mAccountNo, mAppUser, userId);
        LogAdapter.debug("Get specialites request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter 
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("Get specialites response: "
                    + jsonDataResponse.toString());
            return processSpecialtyListJSONResponse(jsonDataResponse);
        }
        return null;
    
    }

    /**
     * Builds a Speciality from each "specialties" element's id and name. The expected message type
     * and the array key are spelled "specialties", and the method returns null when the message
     * type differs.
     */
    private ArrayList<Speciality> processSpecialtyListJSONResponse(JSONObject jsonDataResponse)
    {
        ArrayList<Speciality> specialityList = null;
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");
            if (messageType != null
                    && messageType.equals("get-specialties-response"))
            {
                final JSONArray specialityArray = jsonDataResponse
                        .getJSONObject("message-body").getJSONArray(
                                "specialties");
                specialityList = new ArrayList<Speciality>(
                        specialityArray.length());
                for (int i = 0; i < specialityArray.length(); i++)
                {
                    final JSONObject specialityObj = specialityArray
                            .getJSONObject(i);
                    Speciality specialty = new Speciality(specialityObj.optInt("specialty-id"), specialityObj.optString("specialty"));
                    specialityList.add(specialty);
                }
            }

        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processspecialtyListJSONResponse", exception);
        }
        return specialityList;
   
    }
    
    /**
     * Fetches the server-side groups for a user. It returns null when there is no response.
     */
    public ArrayList<AddressGroup> getServerAddressGroups(String userId) throws NetworkException, IOException
    {
        final JSONObject request = AddressbookRequests.getServerAddressGroupJSONRequest(mAccountNo, mAppUser, userId);
        LogAdapter.debug("Get server group request: " + request.toString());

        final JSONObject jsonDataResponse = mNetworkAdapter 
                .executeJSONRequest(mServer, request, REQUEST_TIMEOUT);

        if (jsonDataResponse != null)
        {
            LogAdapter.debug("Get server group response: "
                    + jsonDataResponse.toString());
            return processGroupListJSONResponse(jsonDataResponse);
        }
        return null;
    }

    /**
     * Each group id is read as a string, unlike the numeric ids of labels, practices and
     * languages. A wrong message type returns null, and a failure partway through the loop returns
     * the groups read so far.
     */
    private ArrayList<AddressGroup> processGroupListJSONResponse(JSONObject jsonDataResponse)
    {
        ArrayList<AddressGroup> groupList = null;
        try
        {
            final String messageType = jsonDataResponse
                    .getString("message-type");
            if (messageType != null
                    && messageType.equals("fetch-group-response"))
            {
                final JSONArray groupArray = jsonDataResponse
                        .getJSONObject("message-body").getJSONArray(
                                "groups");
                groupList = new ArrayList<AddressGroup>(
                		groupArray.length());
                for (int i = 0; i < groupArray.length(); i++)
                {
                	AddressGroup group;
                    final JSONObject specialityObj = groupArray
                            .getJSONObject(i);
                    group = new AddressGroup(specialityObj.optString("group-id"), 
                    		specialityObj.optString("group-name"));
                    groupList.add(group);
                }
            }

        }
        catch (JSONException exception)
        {
            LogAdapter.trace("processGroupListJSONResponse", exception);
        }
        return groupList;
    
    }

	/**
	 * Builds a display name from title, first and last name. The name mode is read from
	 * MobileCare.getAppUser() on every call, before any null check, so it is read even when all
	 * three parts are null.
	 */
	public static String formatName(String title, String firstName,
			String lastName)
	{
		String name = "";
		int formatType = MobileCare.getAppUser().getNameMode();

		// When all three parts are null the result is "". If any one part is non-null, the
		// branches below run.
		if(title==null && firstName ==null && lastName==null)
		{
			name = "";
		}
		else
		{
			// A non-empty first name is joined with the last name unless the last name is null,
			// empty, or the literal "null" or "blank" in any case. Mode 1 gives ("Ann","Lee") as
			// "Lee, Ann", and every other mode gives "Ann Lee".
			if(firstName!=null && !firstName.equals("") )
			{
				if(lastName == null || lastName.equals("") || lastName.equalsIgnoreCase("null")|| lastName.equalsIgnoreCase("blank"))
				{
					
				}
				else
				{
					if(lastName!=null)
					{
						if (formatType == 1)
							firstName = lastName + ", " + firstName;
						else
							firstName = firstName + " " + lastName;
					}
					else
						firstName = "";
				}
			}
			else 
			{
				// With a null or empty first name, the last name stands alone: (null,"Lee")
				// becomes "Lee". When the last name is also null, the name part becomes "".
				if(lastName!=null)
					firstName = lastName;
				else
					firstName = "";
			}
			
			// The title is added only when it is not blank and is not the literal "null" or
			// "blank". Mode 1 puts it last ("Lee, Ann, Dr"), and every other mode puts it first
			// ("Dr Ann Lee").
			if (title != null && !title.trim().equals("")
					&& !title.equalsIgnoreCase("null")
					&& !title.equalsIgnoreCase("blank"))
			{
				if (formatType == 1)
					name = firstName + ", " + title;
				else
					name = title + " " + firstName;
			}
			else
				name = firstName;
		}
		return name;
	}
}
