// Stand-in for Android-Week-View (WeekViewEvent): one event - id, title, start and end, style and the data it stands for.
package com.alamkanak.weekview;

import android.content.Context;

import java.util.Calendar;

public class WeekViewEvent<T> implements WeekViewDisplayable<T> {
    private final long id;
    private final CharSequence title;
    private final int titleResource;
    private final Calendar startTime;
    private final Calendar endTime;
    private final Style style;
    private final T data;

    private WeekViewEvent(Builder<T> builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.titleResource = builder.titleResource;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.style = builder.style != null ? builder.style : new Style.Builder().build();
        this.data = builder.data;
    }

    public long getId() {
        return id;
    }

    CharSequence getTitle(Context context) {
        return title != null ? title : titleResource != 0 ? context.getString(titleResource) : "";
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public Style getStyle() {
        return style;
    }

    public T getData() {
        return data;
    }

    @Override
    public WeekViewEvent<T> toWeekViewEvent() {
        return this;
    }

    public static final class Builder<T> {
        private final T data;
        private long id;
        private CharSequence title;
        private int titleResource;
        private Calendar startTime;
        private Calendar endTime;
        private Style style;

        public Builder(T data) {
            this.data = data;
        }

        public Builder<T> setId(long id) {
            this.id = id;
            return this;
        }

        public Builder<T> setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder<T> setTitle(int titleResource) {
            this.titleResource = titleResource;
            return this;
        }

        public Builder<T> setStartTime(Calendar startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder<T> setEndTime(Calendar endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder<T> setStyle(Style style) {
            this.style = style;
            return this;
        }

        public WeekViewEvent<T> build() {
            if (startTime == null || endTime == null) {
                throw new IllegalStateException("an event needs a start and an end time");
            }
            return new WeekViewEvent<T>(this);
        }
    }

    /** Colours given directly win over colour resources. */
    public static final class Style {
        private final Integer backgroundColor;
        private final int backgroundColorResource;
        private final Integer borderColor;
        private final int borderColorResource;

        private Style(Builder builder) {
            this.backgroundColor = builder.backgroundColor;
            this.backgroundColorResource = builder.backgroundColorResource;
            this.borderColor = builder.borderColor;
            this.borderColorResource = builder.borderColorResource;
        }

        int getBackgroundColor(Context context, int fallback) {
            return backgroundColor != null ? backgroundColor
                    : backgroundColorResource != 0 ? context.getColor(backgroundColorResource) : fallback;
        }

        int getBorderColor(Context context, int fallback) {
            return borderColor != null ? borderColor
                    : borderColorResource != 0 ? context.getColor(borderColorResource) : fallback;
        }

        public static final class Builder {
            private Integer backgroundColor;
            private int backgroundColorResource;
            private Integer borderColor;
            private int borderColorResource;

            public Builder setBackgroundColor(int color) {
                this.backgroundColor = color;
                return this;
            }

            public Builder setBackgroundColorResource(int resId) {
                this.backgroundColorResource = resId;
                return this;
            }

            public Builder setBorderColor(int color) {
                this.borderColor = color;
                return this;
            }

            public Builder setBorderColorResource(int resId) {
                this.borderColorResource = resId;
                return this;
            }

            public Style build() {
                return new Style(this);
            }
        }
    }
}
