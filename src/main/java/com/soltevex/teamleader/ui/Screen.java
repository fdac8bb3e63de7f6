/*
 * Navigation destinations. Each subclass holds the arguments for one screen and builds a fresh
 * fragment from them in createFragment. Presenters pass instances to navigateTo. getTitle returns
 * null unless a subclass overrides it with a fixed label. Constructor fields are only forwarded to
 * the fragment factory methods.
 */
package com.soltevex.teamleader.ui;

import androidx.fragment.app.Fragment;

import java.util.Date;

public abstract class Screen {

    /**
     * The default for screens with no fixed title, such as LoginScreen and the detail and edit
     * screens.
     */
    public String getTitle() {
        return null;
    }

    /**
     * Called to build the fragment. Each shown subclass returns a new fragment on every call.
     */
    public abstract Fragment createFragment();

    public static class LoginScreen extends Screen {
        @Override
        public Fragment createFragment() {
            return new LoginFragment();
        }

    }

    public static class HomeDestination extends Screen {
        @Override
        public String getTitle() {
            return "Home";
        }

        @Override
        public Fragment createFragment() {
            return new HomeFragment();
        }

    }

    public static class SendNotificationScreen extends Screen {

        @Override
        public Fragment createFragment() {
            return new SendNotificationFragment();
        }

    }

    /**
     * The id is passed unchanged to ContactEditFragment.newInstance.
     */
    public static class ContactEditScreen extends Screen {
        private long entityId;

        ContactEditScreen(long id) {
            this.entityId = id;
        }

        @Override
        public Fragment createFragment() {
            return ContactEditFragment.newInstance(entityId);
        }
    }

    public static class EventEditScreen extends Screen {
        private long entityId;

        EventEditScreen(long id) {
            this.entityId = id;
        }

        @Override
        public Fragment createFragment() {
            return EventEditFragment.newInstance(entityId);
        }
    }

    public static class EventDetailScreen extends Screen {
        private long entityId;

        EventDetailScreen(long id) {
            this.entityId = id;
        }

        @Override
        public Fragment createFragment() {
            return EventDetailFragment.newInstance(entityId);
        }
    }

    /**
     * Built by ContactsPresenter.openContact with the tapped member's contactId.
     */
    public static class ContactDetailScreen extends Screen {
        private long entityId;

        ContactDetailScreen(long entityId) {
            this.entityId = entityId;
        }

        @Override
        public Fragment createFragment() {
            return ContactDetailFragment.newInstance(entityId);
        }
    }

    /**
     * Has no fields and always passes 0 to LocationMapFragment.newInstance.
     */
    public static class LocationMapScreen extends Screen {

        @Override
        public Fragment createFragment() {
            return LocationMapFragment.newInstance(0);
        }
    }


    public static class LocationListScreen extends Screen {
        @Override
        public Fragment createFragment() {
            return new LocationListFragment();
        }
    }

    /**
     * Forwards only the date to TeamMovementDisciplinesFragment.
     */
    public static class TeamMovementDisciplinesScreen extends Screen {
        private Date date;

        TeamMovementDisciplinesScreen(Date date) {
            this.date = date;
        }

        @Override
        public Fragment createFragment() {
            return TeamMovementDisciplinesFragment.newInstance(date);
        }
    }

    public static class ContactsScreen extends Screen {
        @Override
        public String getTitle() {
            return "Contacts";
        }

        @Override
        public Fragment createFragment() {
            return new ContactListFragment();
        }
    }

    public static class LocationsScreen extends Screen {
        @Override
        public String getTitle() {
            return "Locations";
        }

        @Override
        public Fragment createFragment() {
            return new LocationsFragment();
        }
    }

    public static class SurveysScreen extends Screen {
        @Override
        public String getTitle() {
            return "Surveys";
        }

        @Override
        public Fragment createFragment() {
            return new SurveyListFragment();
        }
    }

    /**
     * Forwards the id and the date together to TeamMovementListFragment.newInstance.
     */
    public static class TeamMovementListScreen extends Screen {
        private long entityId;
        private Date date;

        TeamMovementListScreen(long id, Date date) {
            this.entityId = id;
            this.date = date;
        }

        @Override
        public Fragment createFragment() {
            return TeamMovementListFragment.newInstance(entityId, date);
        }
    }

    /**
     * Titled "Notifications" and opens the notification list. SendNotificationScreen is the one that
     * opens the list's compose screen.
     */
    public static class NotificationsScreen extends Screen {
        @Override
        public String getTitle() {
            return "Notifications";
        }

        @Override
        public Fragment createFragment() {
            return new NotificationListFragment();
        }
    }

    /**
     * The id goes to LocationDetailFragment.newInstance. No title is set, so getTitle returns
     * null.
     */
    public static class OpenLocationDetail extends Screen {
        private long entityId;

        OpenLocationDetail(long id) {
            this.entityId = id;
        }

        @Override
        public Fragment createFragment() {
            return LocationDetailFragment.newInstance(entityId);
        }
    }

    /**
     * Titled "Events". The event id is forwarded to EventListFragment.newInstance.
     */
    public static class OpenEventList extends Screen {
        @Override
        public String getTitle() {
            return "Events";
        }

        private long eventId;

        OpenEventList(long eventId) {
            this.eventId = eventId;
        }

        @Override
        public Fragment createFragment() {
            return EventListFragment.newInstance(eventId);
        }
    }

    /**
     * Two ways in. The id/name/date constructor describes a specific entity. The boolean
     * constructor leaves entityId at 0 and name null.
     */
    public static class TeamMovementsScreen extends Screen {
        private long entityId;
        private String name;
        private boolean showDisciplineList;
        private Date date;

        /**
         * showDisciplineList stays false on this path.
         */
        TeamMovementsScreen(long id, String name, Date date) {
            this.entityId = id;
            this.name = name;
            this.date = date;
        }

        TeamMovementsScreen(boolean showDisciplineList) {
            this.showDisciplineList = showDisciplineList;
            // Uses the epoch (new Date(0)) rather than null, so the fragment always receives a
            // Date object on this path.
            this.date = new Date(0);
        }

        @Override
        public Fragment createFragment() {
            return TeamMovementsFragment.newInstance(entityId, name, showDisciplineList, date);
        }
    }

    public static class WebContentScreen extends Screen {
        private String title;
        private String shareUrl;
        private String[] urls;

        /**
         * shareUrl stays null.
         */
        WebContentScreen(String title, String[] urls) {
            this.title = title;
            this.urls = urls;
        }

        /**
         * The shareUrl is forwarded with the title and URLs. The fourth factory argument is always
         * null here.
         */
        WebContentScreen(String title, String[] urls, String shareUrl) {
            this.title = title;
            this.urls = urls;
            this.shareUrl = shareUrl;
        }

        @Override
        public Fragment createFragment() {
            return PagingWebContentFragment.newInstance(title, urls, shareUrl, null);
        }
    }

    /**
     * The id is passed to SurveyResponseListFragment.newInstance. No title is set.
     */
    public static class OpenSurveyResponses extends Screen {
        private long entityId;

        OpenSurveyResponses(long id) {
            this.entityId = id;
        }

        @Override
        public Fragment createFragment() {
            return SurveyResponseListFragment.newInstance(entityId);
        }
    }

    /**
     * The two flags start false and are set only through the chained setters. For example, new
     * MovementEditScreen(id, date, disciplineId).setReturnMovement(true) yields a screen with
     * continueMovement false and returnMovement true.
     */
    public static class MovementEditScreen extends Screen {
        private long entityId;
        private boolean continueMovement;
        private boolean returnMovement;
        private Date date;
        private long disciplineId;

        MovementEditScreen(long id, Date date, long disciplineId) {
            this.entityId = id;
            this.date = date;
            this.disciplineId = disciplineId;
        }

        /**
         * Returns this so calls can be chained before the screen is passed to navigation.
         */
        public MovementEditScreen setContinueMovement(boolean continueMovement) {
            this.continueMovement = continueMovement;
            return this;
        }

        public MovementEditScreen setReturnMovement(boolean returnMovement) {
            this.returnMovement = returnMovement;
            return this;
        }

        @Override
        public Fragment createFragment() {
            return MovementEditFragment.newInstance(entityId, date, disciplineId, continueMovement, returnMovement);
        }
    }

    /**
     * Titled "DispatchRequest". It has no fields and opens SendDispatchRequestFragment.
     */
    public static class DispatchScreen extends Screen
    {


        @Override
        public String getTitle() {
            return "DispatchRequest";
        }

        @Override
        public Fragment createFragment() {
            return new SendDispatchRequestFragment();
        }
    }

    /**
     * Titled "Resources". Two constructors: by id and name, which leaves the URL null, or by URL,
     * which sets the id to 0 and leaves the name null. createFragment always passes all three
     * values.
     */
    public static class ResourcesScreen extends Screen {


        private long resourceId;
        private String resourceName;
        private String resourceUrl;

        ResourcesScreen(long id, String name) {
            this.resourceId = id;
            this.resourceName = name;
        }

        public ResourcesScreen(String url) {
            this.resourceUrl = url;
            this.resourceId = 0;
        }

        @Override
        public String getTitle() {
            return "Resources";
        }

        @Override
        public Fragment createFragment() {
            return ResourceListFragment.newInstance(resourceUrl, resourceId, resourceName);
        }


    }
}
