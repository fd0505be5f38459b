/*
 * Runtime-retained field annotation that TableInfo reads to decide a field's column name and
 * constraints.
 */
package com.mirotra.android.core.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field as a table column. Fields without it are kept in memory only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * The column name.
     */
    String value();

    /**
     * Adds UNIQUE; with REPLACE in saveorupdate, a row holding the same value is replaced.
     */
    boolean unique() default false;

    /**
     * Adds NOT NULL, so writing a model whose field is null makes the insert fail.
     */
    boolean notNull() default false;
}
