select con_name, instance_name, state from cdb_pdb_saved_states
