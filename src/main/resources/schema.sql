create table t_hcdm_coefficient (fid bigint primary key, fcoefficienttabid bigint);
