-- Stand-in sample list of the repository rollback scripts of sub-patch 90000011.
@&PATCH_HOME/sample_rollback.sql
