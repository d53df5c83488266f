@&PATCH_HOME/sample_rollback.sql
