/*
 * Declares an empty class with no fields, tables or queries.
 */
package com.raltaro.fx.dao;

public class KnowledgeDao {
}
