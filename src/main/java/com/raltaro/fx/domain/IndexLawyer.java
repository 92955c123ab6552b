package com.raltaro.fx.domain;

/**
 * Recommended lawyer on the home page; same JSON as Lawyer, so it can be passed on as a Lawyer.
 */
public class IndexLawyer extends Lawyer {
}
