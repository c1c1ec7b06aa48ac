package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.Authentication;

import java.util.List;

/**
 * Authentication rows are keyed by trial id. insertOrUpdate returns the row id, or -1 when the
 * write failed.
 */
public abstract class AuthenticationDao extends HWDao {

    public abstract List<Authentication> getAll();

    public abstract Authentication getByTrialId(String trialId);

    public abstract long insertOrUpdate(Authentication authentication);

    public abstract int delete(Authentication authentication);
}
