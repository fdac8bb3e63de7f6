package com.soltevex.teamleader.ui;

import androidx.fragment.app.Fragment;

import java.util.Date;

/**
 * A navigation target. Each subclass captures its arguments at construction and passes them to a
 * new fragment on every createFragment call. Subclasses that don't override getTitle return null.
 */
public abstract class Screen {

    public String getTitle() {
        return null;
    }

    public abstract Fragment createFragment();

    public static class DefaultDestination extends Screen {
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

    public static class ProfileDestination extends Screen {

        @Override
        public Fragment createFragment() {
            return new SendNotificationFragment();
        }

    }

    public static class GameDestination extends Screen {
        private long entityId;

        GameDestination(long id) {
            this.entityId = id;
        }

        @Override
        public Fragment createFragment() {
            return ContactEditFragment.newInstance(entityId);
        }
    }

    public static class DetailDestination extends Screen {
        private long entityId;

        DetailDestination(long id) {
            this.entityId = id;
        }

        @Override
        public Fragment createFragment() {
            return EventEditFragment.newInstance(entityId);
        }
    }

    public static class MemberDestination extends Screen {
        private long entityId;

        MemberDestination(long id) {
            this.entityId = id;
        }

        @Override
        public Fragment createFragment() {
            return EventDetailFragment.newInstance(entityId);
        }
    }

    public static class TeamDestination extends Screen {
        private long entityId;

        TeamDestination(long entityId) {
            this.entityId = entityId;
        }

        @Override
        public Fragment createFragment() {
            return ContactDetailFragment.newInstance(entityId);
        }
    }

    public static class ScoresDestination extends Screen {

        @Override
        public Fragment createFragment() {
            // Always opens with id 0.
            return LocationMapFragment.newInstance(0);
        }
    }


    public static class ItemsDestination extends Screen {
        @Override
        public Fragment createFragment() {
            return new LocationListFragment();
        }
    }

    public static class DateDestination extends Screen {
        private Date date;

        DateDestination(Date date) {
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

    public static class DayDestination extends Screen {
        private long entityId;
        private Date date;

        DayDestination(long id, Date date) {
            this.entityId = id;
            this.date = date;
        }

        @Override
        public Fragment createFragment() {
            return TeamMovementListFragment.newInstance(entityId, date);
        }
    }

    /**
     * Titled "Notifications" and opens the notification list. ProfileDestination is the one that
     * opens the list's compose screen.
     */
    public static class ProfileScreen extends Screen {
        @Override
        public String getTitle() {
            return "Notifications";
        }

        @Override
        public Fragment createFragment() {
            return new NotificationListFragment();
        }
    }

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

    public static class OpenLocationMap extends Screen {
        @Override
        public String getTitle() {
            return "Events";
        }

        private long eventId;

        OpenLocationMap(long eventId) {
            this.eventId = eventId;
        }

        @Override
        public Fragment createFragment() {
            return EventListFragment.newInstance(eventId);
        }
    }

    public static class TeamMovementsScreen extends Screen {
        private long entityId;
        private String name;
        private boolean isLocation;
        private Date date;

        /**
         * isLocation stays false on this path.
         */
        TeamMovementsScreen(long id, String s, Date date) {
            this.entityId = id;
            this.name = s;
            this.date = date;
        }

        /**
         * entityId stays 0, name stays null, and the date is 0 ms since the epoch.
         */
        TeamMovementsScreen(boolean isLocation) {
            this.isLocation = isLocation;
            this.date = new Date(0);
        }

        @Override
        public Fragment createFragment() {
            return TeamMovementsFragment.newInstance(entityId, name, isLocation, date);
        }
    }

    public static class LoginScreen extends Screen {
        private String title;
        private String kind;
        private String[] callToAction;

        /**
         * kind stays null.
         */
        LoginScreen(String title, String[] callToAction) {
            this.title = title;
            this.callToAction = callToAction;
        }

        LoginScreen(String title, String[] callToAction, String kind) {
            this.title = title;
            this.callToAction = callToAction;
            this.kind = kind;
        }

        @Override
        public Fragment createFragment() {
            // The fourth argument is always null.
            return PagingWebContentFragment.newInstance(title, callToAction, kind, null);
        }
    }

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

    public static class MovementChangeRequest extends Screen {
        private long entityId;
        private boolean includeCompleted;
        private boolean includeCancelled;
        private Date date;
        private long startTime;

        MovementChangeRequest(long id, Date date, long startTime) {
            this.entityId = id;
            this.date = date;
            this.startTime = startTime;
        }

        /**
         * Setters return this so they can be chained. Both flags start false.
         */
        public MovementChangeRequest setIncludeCompleted(boolean includeCompleted) {
            this.includeCompleted = includeCompleted;
            return this;
        }

        public MovementChangeRequest setIncludeCancelled(boolean includeCancelled) {
            this.includeCancelled = includeCancelled;
            return this;
        }

        @Override
        public Fragment createFragment() {
            return MovementEditFragment.newInstance(entityId, date, startTime, includeCompleted, includeCancelled);
        }
    }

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

    public static class ModuleScreen extends Screen {


        private long resourceId;
        private String resourceName;
        private String resourceUrl;

        /**
         * resourceUrl stays null on this path.
         */
        ModuleScreen(long id, String s) {
            this.resourceId = id;
            this.resourceName = s;
        }

        /**
         * resourceId is 0 and resourceName stays null when the screen is built from a URL.
         */
        public ModuleScreen(String url) {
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
